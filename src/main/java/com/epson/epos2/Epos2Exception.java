/*
 * Checked exception carrying one status code. The tests see 1 for bad arguments, 5 for a call in
 * the wrong connection state, and 255 after finalize.
 */
package com.epson.epos2;

/**
 * Thrown by the CommBox API. The error status is the code of the Java-side check or the status
 * returned by the native library.
 */
public class Epos2Exception extends Exception {
    private int mErrorStatus = 0;

    public Epos2Exception(int errorStatus) {
        mErrorStatus = errorStatus;
    }

    public int getErrorStatus() {
        return mErrorStatus;
    }
}
