// Stand-in for GSYVideoPlayer's GSYVideoType (com.shuyu.gsyvideoplayer.utils).
package com.shuyu.gsyvideoplayer.utils;

/**
 * 全局的画面比例与解码设置。
 * 显示类型：0 默认，1 16:9，2 4:3，4 全屏裁剪，-4 全屏拉伸，-5 自定义比例（setScreenScaleRatio）。
 */
public class GSYVideoType {

    private static int sShowType = 0;

    private static float sScreenScaleRatio = 0;

    private static boolean sMediaCodec = false;

    public static void setShowType(int type) {
        sShowType = type;
    }

    public static int getShowType() {
        return sShowType;
    }

    public static void setScreenScaleRatio(float screenScaleRatio) {
        sScreenScaleRatio = screenScaleRatio;
    }

    /** 硬解码 */
    public static void enableMediaCodec() {
        // Only stored; in the library it turns on hardware decoding.
        sMediaCodec = true;
    }

    public static void disableMediaCodec() {
        sMediaCodec = false;
    }
}
