// Stand-in for GSYVideoPlayer's Exo2PlayerManager (tv.danmaku.ijk.media.exo2).
package tv.danmaku.ijk.media.exo2;

import android.content.Context;

import com.shuyu.gsyvideoplayer.player.IPlayerManager;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * ExoPlayer 内核，媒体播放器为 IjkExo2MediaPlayer。
 */
public class Exo2PlayerManager implements IPlayerManager {

    private IjkExo2MediaPlayer mediaPlayer;

    @Override
    public void initVideoPlayer(Context context) {
        mediaPlayer = new IjkExo2MediaPlayer(context);
    }

    @Override
    public IMediaPlayer getMediaPlayer() {
        return mediaPlayer;
    }

    @Override
    public void release() {
        // This stub only drops the reference, whereas GSYVideoPlayer's manager releases the player
        // itself.
        mediaPlayer = null;
    }
}
