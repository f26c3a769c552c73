// Stand-in for ijkplayer-java's AndroidMediaPlayer (tv.danmaku.ijk.media.player). Decodes nothing.
package tv.danmaku.ijk.media.player;

/**
 * 系统播放器。替身不打开媒体，所以没有轨道。
 */
public class AndroidMediaPlayer implements IMediaPlayer {

    public Object[] getTrackInfo() {
        return new Object[0];
    }
}
