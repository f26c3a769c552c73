// Stand-in for GSYVideoPlayer's CommonUtil (com.shuyu.gsyvideoplayer.utils): the two formatters the app uses.
package com.shuyu.gsyvideoplayer.utils;

import java.util.Locale;

public class CommonUtil {

    /**
     * 网速（字节/秒）转文字，如 "512 B/s"、"300 KB/s"、"1.50 MB/s"
     */
    public static String getTextSpeed(long speed) {
        if (speed >= 1024 * 1024) {
            return String.format(Locale.US, "%.2f MB/s", speed / (1024f * 1024f));
        } else if (speed >= 1024) {
            return String.format(Locale.US, "%d KB/s", speed / 1024);
        }
        return String.format(Locale.US, "%d B/s", speed);
    }

    /**
     * 毫秒转 "mm:ss"，满一小时为 "h:mm:ss"；负数按 0 处理
     */
    public static String stringForTime(int timeMs) {
        int totalSeconds = Math.max(timeMs, 0) / 1000;
        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format(Locale.US, "%02d:%02d", minutes, seconds);
    }
}
