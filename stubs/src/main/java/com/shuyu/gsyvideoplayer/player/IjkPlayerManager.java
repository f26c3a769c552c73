// Stand-in for GSYVideoPlayer's IjkPlayerManager (com.shuyu.gsyvideoplayer.player). No ijkplayer native code.
package com.shuyu.gsyvideoplayer.player;

import android.content.Context;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * ijk 内核。替身不带 ijk 的媒体播放器，getMediaPlayer() 为 null。
 */
public class IjkPlayerManager implements IPlayerManager {

    private static int sLogLevel;

    public static void setLogLevel(int logLevel) {
        sLogLevel = logLevel;
    }

    @Override
    public void initVideoPlayer(Context context) {
    }

    @Override
    public IMediaPlayer getMediaPlayer() {
        return null;
    }

    @Override
    public void release() {
    }
}
