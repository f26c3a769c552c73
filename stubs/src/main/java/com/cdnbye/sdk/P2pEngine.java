// Stand-in for the CDNBye P2P SDK's P2pEngine (com.cdnbye.sdk). No network: no peers, no local proxy.
package com.cdnbye.sdk;

import android.content.Context;

/**
 * P2P 引擎。替身不连接任何节点，parseStreamUrl 原样返回地址。
 */
public class P2pEngine {

    private static P2pEngine sInstance;

    public static synchronized P2pEngine init(Context context, String token) {
        if (sInstance == null) {
            sInstance = new P2pEngine();
        }
        return sInstance;
    }

    /** init 之前为 null */
    public static P2pEngine getInstance() {
        return sInstance;
    }

    /**
     * 把源地址换成经 P2P 的播放地址；替身没有本地代理，返回原地址
     */
    public String parseStreamUrl(String url) {
        return url;
    }

    public void stopP2p() {
    }
}
