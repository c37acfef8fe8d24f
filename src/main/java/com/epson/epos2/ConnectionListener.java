/*
 * Receives connection events, for example the EVENT_DISCONNECT that CommBox raises when it
 * disconnects.
 */
package com.epson.epos2;

/**
 * Listener for the connection events (EVENT_*) raised by the native side.
 */
public interface ConnectionListener {
    public void onConnection(Object deviceObj, int eventType);
}
