/*
 * The tests show the list holding both sent and received messages, oldest first, one string map
 * per message.
 */
package com.epson.epos2.commbox;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Callback for getCommHistory. Each entry maps "senderId", "receiverId" and "message"; the list is
 * null on a nonzero code.
 */
public interface GetCommHistoryCallback {
    public void onGetCommHistory(CommBox commBoxObj, int code, ArrayList<HashMap<String, String>> historyList);
}
