/*
 * Plain holder of one connection flag that native code fills in. Java code only reads it.
 */
package com.epson.epos2.commbox;

/**
 * Status returned by CommBox.getStatus. The native side creates it and sets its fields.
 */
public class CommBoxStatusInfo {
    /**
     * CommBox.TRUE while connected, CommBox.FALSE otherwise.
     */
    private int mConnection = 0;

    public int getConnection() {
        return mConnection;
    }
}
