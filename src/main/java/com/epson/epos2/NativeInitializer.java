/*
 * Static bridge that forwards a Context to native code. It holds no state and does nothing else.
 */
package com.epson.epos2;

import android.content.Context;

/**
 * Hands the application's context to the native library. CommBox reaches initializeNativeEnv by
 * reflection.
 */
class NativeInitializer {
    private static native void nativeInitializeEnv(Context context);

    static void initializeNativeEnv(Context context) {
        nativeInitializeEnv(context);
    }
}
