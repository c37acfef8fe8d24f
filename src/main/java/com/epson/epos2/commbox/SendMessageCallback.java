/*
 * The tests show code 0 and message IDs counting up from 1.
 */
package com.epson.epos2.commbox;

/**
 * Callback for sendMessage: the result code and the ID the message got.
 */
public interface SendMessageCallback {
    public void onCommBoxSendMessage(CommBox commBoxObj, int code, int messageId);
}
