package com.weltevel.tv.utils;

import com.cdnbye.sdk.P2pEngine;
import com.weltevel.baselib.abs.AbsApplication;

/**
 * P2P 加速（CDNBye）
 */
public class P2pUtils {

    /**
     * P2P token（不在仓库中，发布时填写）
     */
    private static final String P2P_TOKEN = "";

    /**
     * 初始化 P2P 引擎。在 Application.onCreate 中调用，此时 MMKV 尚未初始化，所以这里不读设置
     */
    public static void init() {
        P2pEngine.init(AbsApplication.getInstance(), P2P_TOKEN);
    }

    /**
     * 设置中的 "engineIndex"：0 打开，1 关闭
     */
    public static boolean isP2pEnable() {
        return (int) MMKVUtil.getValue("engineIndex", 0) == 0;
    }

    /**
     * 播放地址：P2P 打开时交给引擎转换，关闭时原样返回
     */
    public static String parseStreamUrl(String url) {
        if (isP2pEnable() && P2pEngine.getInstance() != null) {
            return P2pEngine.getInstance().parseStreamUrl(url);
        }
        return url;
    }
}
