// Stand-in for GSYVideoPlayer's PlayerFactory (com.shuyu.gsyvideoplayer.player).
package com.shuyu.gsyvideoplayer.player;

/**
 * 播放内核工厂：记下所选内核类，每次取用时新建一个。
 */
public class PlayerFactory {

    private static Class<? extends IPlayerManager> sPlayManager;

    public static void setPlayManager(Class<? extends IPlayerManager> playManager) {
        sPlayManager = playManager;
    }

    public static IPlayerManager getPlayManager() {
        if (sPlayManager == null) {
            sPlayManager = IjkPlayerManager.class;
        }
        try {
            return sPlayManager.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
