// Stand-in for GSYVideoPlayer's IPlayerManager (com.shuyu.gsyvideoplayer.player).
package com.shuyu.gsyvideoplayer.player;

import android.content.Context;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * 播放内核。替身的内核只持有一个媒体播放器对象，不解码。
 */
public interface IPlayerManager {

    /** 准备播放时由 GSYVideoManager 调用 */
    void initVideoPlayer(Context context);

    IMediaPlayer getMediaPlayer();

    void release();
}
