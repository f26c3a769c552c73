// Stand-in for GSYVideoPlayer's IjkExo2MediaPlayer (tv.danmaku.ijk.media.exo2). Holds ExoPlayer's real
// DefaultTrackSelector, but no ExoPlayer instance: nothing is decoded, so the selector never maps tracks.
package tv.danmaku.ijk.media.exo2;

import android.content.Context;

import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * Exo 媒体播放器。轨道选择器是 exoplayer-core 的 DefaultTrackSelector。
 */
public class IjkExo2MediaPlayer implements IMediaPlayer {

    private final DefaultTrackSelector mTrackSelector;

    public IjkExo2MediaPlayer(Context context) {
        mTrackSelector = new DefaultTrackSelector(context);
    }

    public MappingTrackSelector getTrackSelector() {
        return mTrackSelector;
    }
}
