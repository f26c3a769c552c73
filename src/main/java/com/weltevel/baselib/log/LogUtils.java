/*
 * Forwards info and debug messages to android.util.Log under the given tag.
 */
package com.weltevel.baselib.log;

import android.util.Log;

/**
 * 日志
 */
public class LogUtils {

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }
}
