// Stand-in for GSYVideoPlayer's GSYVideoManager (com.shuyu.gsyvideoplayer): one player plays at a time.
package com.shuyu.gsyvideoplayer;

import android.content.Context;

import com.shuyu.gsyvideoplayer.player.IPlayerManager;
import com.shuyu.gsyvideoplayer.player.PlayerFactory;
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;
import com.shuyu.gsyvideoplayer.video.base.GSYVideoViewBridge;

/**
 * 全局播放管理：记下正在播放的播放器视图和它的播放内核。
 */
public class GSYVideoManager implements GSYVideoViewBridge {

    public static String TAG = "GSYVideoManager";

    private static GSYVideoManager videoManager;

    private IPlayerManager playerManager;

    private StandardGSYVideoPlayer listener;

    public static synchronized GSYVideoManager instance() {
        if (videoManager == null) {
            videoManager = new GSYVideoManager();
        }
        return videoManager;
    }

    @Override
    public IPlayerManager getPlayer() {
        return playerManager;
    }

    /**
     * 播放器开始准备时调用：停下之前在播的播放器，按 PlayerFactory 当前设置新建内核。
     */
    public void prepare(Context context, StandardGSYVideoPlayer player) {
        if (listener != null && listener != player) {
            listener.onCompletion();
        }
        if (playerManager != null) {
            playerManager.release();
        }
        listener = player;
        // The kernel is built and initialised with no URL or headers, so it never opens anything;
        // the library's manager hands them to the kernel when preparing.
        playerManager = PlayerFactory.getPlayManager();
        playerManager.initVideoPlayer(context);
    }

    /**
     * 释放内核，正在播放的视图回到初始状态。
     */
    public void releaseMediaPlayer() {
        StandardGSYVideoPlayer player = listener;
        listener = null;
        if (player != null) {
            player.onCompletion();
        }
        if (playerManager != null) {
            playerManager.release();
            playerManager = null;
        }
    }

    /**
     * 播放器自己释放时调用，只在它就是当前播放器时生效。
     */
    public void releaseFor(StandardGSYVideoPlayer player) {
        if (listener == player) {
            listener = null;
            if (playerManager != null) {
                playerManager.release();
                playerManager = null;
            }
        }
    }

    public static void releaseAllVideos() {
        instance().releaseMediaPlayer();
    }

    /** 页面 onPause：暂停正在播放的视频 */
    public static void onPause() {
        if (instance().listener != null) {
            instance().listener.onVideoPause();
        }
    }

    /** 页面 onResume：恢复 onPause 暂停的视频 */
    public static void onResume() {
        if (instance().listener != null) {
            instance().listener.onVideoResume();
        }
    }
}
