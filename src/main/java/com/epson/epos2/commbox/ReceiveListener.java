/*
 * Called once per incoming message. A message sent with no destination arrives with an empty
 * receiverId.
 */
package com.epson.epos2.commbox;

/**
 * Listener for the messages that reach a connected CommBox.
 */
public interface ReceiveListener {
    public void onCommBoxReceive(CommBox commBoxObj, String senderId, String receiverId, String message);
}
