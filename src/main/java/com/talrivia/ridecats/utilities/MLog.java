/*
 * Forwards d, e, i and v logging to android.util.Log behind the LOG_ENABLED switch; String.valueOf
 * turns a null message into "null" instead of passing null on.
 */
package com.talrivia.ridecats.utilities;

import android.util.Log;

/**
 * Thin wrapper over android.util.Log. Setting LOG_ENABLED to false silences every call.
 */
public class MLog {

    /**
     * A compile-time constant, so with false the guarded calls can be left out at build time.
     */
    private static final boolean LOG_ENABLED = true;

    public static void d(String tag, String msg) {
        if (LOG_ENABLED) {
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void e(String tag, String msg) {
        if (LOG_ENABLED) {
            Log.e(tag, String.valueOf(msg));
        }
    }

    public static void i(String tag, String msg) {
        if (LOG_ENABLED) {
            Log.i(tag, String.valueOf(msg));
        }
    }

    public static void v(String tag, String msg) {
        if (LOG_ENABLED) {
            Log.v(tag, String.valueOf(msg));
        }
    }
}
