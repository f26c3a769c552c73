// Stand-in for GSYVideoPlayer's Debuger (com.shuyu.gsyvideoplayer.utils).
package com.shuyu.gsyvideoplayer.utils;

import android.util.Log;

/**
 * 播放器日志开关。
 */
public class Debuger {

    private static boolean DEBUG_TAG = true;

    public static void disable() {
        DEBUG_TAG = false;
    }

    public static void printfLog(String log) {
        if (DEBUG_TAG) {
            Log.i("GSYVideoPlayer", log);
        }
    }
}
