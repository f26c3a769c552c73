// Stand-in for GSYVideoPlayer's SystemPlayerManager (com.shuyu.gsyvideoplayer.player).
package com.shuyu.gsyvideoplayer.player;

import android.content.Context;

import tv.danmaku.ijk.media.player.AndroidMediaPlayer;
import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * 系统内核，媒体播放器为 AndroidMediaPlayer。
 */
public class SystemPlayerManager implements IPlayerManager {

    private AndroidMediaPlayer mediaPlayer;

    @Override
    public void initVideoPlayer(Context context) {
        mediaPlayer = new AndroidMediaPlayer();
    }

    @Override
    public IMediaPlayer getMediaPlayer() {
        return mediaPlayer;
    }

    @Override
    public void release() {
        // Only drops the reference; the library's release also releases the media player.
        mediaPlayer = null;
    }
}
