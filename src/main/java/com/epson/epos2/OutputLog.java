/*
 * Turns a function name, the writer's handle and its arguments into one text entry per call,
 * return, exception or event. Each entry goes to the native logger with a kind code. The tests
 * show the resulting lines as "kind handle name text", for example "0 <handle> connect (c10, 1000,
 * a)".
 */
package com.epson.epos2;

import android.content.Context;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Formats the CommBox log entries and hands each, tagged with the writer's handle, to the native
 * log. CommBox reaches these methods by reflection.
 */
class OutputLog {
    /**
     * Log entry kinds passed as the type argument of nativeLogOutput, as in com.epson.eposdevice.
     */
    private static final int LOGIF_FUNC_IN = 0;
    private static final int LOGIF_FUNC_OUT_WITH_RET = 1;
    private static final int LOGIF_FUNC_OUT_WITHOUT_RET = 2;
    private static final int LOGIF_FUNC_CB_EVENT = 3;

    private static native void nativeReadLogSettings(String path);

    private static native void nativeLogOutput(int type, long handle, String funcName, String msg);

    /**
     * The external files directory is the log folder; an empty path when it cannot be read.
     */
    static void readLogSettings(Context context) {
        String storagePath = "";
        try {
            // getExternalFilesDir can return null, so toString would throw; the catch then passes
            // an empty path instead of failing the caller.
            storagePath = context.getExternalFilesDir(null).toString();
        }
        catch (Exception e) {
            storagePath = "";
        }
        nativeReadLogSettings(storagePath);
    }

    static void outputLogCallFunction(String funcName, long handle, Object... param) {
        nativeLogOutput(LOGIF_FUNC_IN, handle, funcName, formatParam(param));
    }

    static void outputLogReturnFunction(String funcName, long handle, int result, Object... param) {
        // The result goes before the arguments, so connect returning 5 with c10, 1000, a logs "5
        // (c10, 1000, a)".
        nativeLogOutput(LOGIF_FUNC_OUT_WITH_RET, handle, funcName, result + " " + formatParam(param));
    }

    static void outputException(String funcName, long handle, Exception exception) {
        StringWriter outputBuf = new StringWriter();
        PrintWriter pw = new PrintWriter(outputBuf);
        // The whole stack trace becomes the entry text. flush pushes the PrintWriter's buffer into
        // the StringWriter before toString reads it.
        exception.printStackTrace(pw);
        pw.flush();
        nativeLogOutput(LOGIF_FUNC_OUT_WITHOUT_RET, handle, funcName, outputBuf.toString());
    }

    static void outputLogEvent(String funcName, long handle, Object... param) {
        nativeLogOutput(LOGIF_FUNC_CB_EVENT, handle, funcName, formatParam(param));
    }

    /**
     * Formats the parameters as "(a, null, 5)"; no parameters give "()".
     */
    private static String formatParam(Object[] param) {
        StringBuilder outputStrings = new StringBuilder("(");
        // A null array, as when a caller passes null as the whole varargs, also gives "()".
        // Elements print through string concatenation, so ("text", null, 5) becomes "(text, null,
        // 5)".
        for (int i = 0; (param != null) && (i < param.length); i++) {
            outputStrings.append((i == 0) ? "" : ", ").append(param[i]);
        }
        return outputStrings.append(")").toString();
    }
}
