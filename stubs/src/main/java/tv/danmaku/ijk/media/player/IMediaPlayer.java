// Stand-in for ijkplayer-java's IMediaPlayer (tv.danmaku.ijk.media.player): a type only.
package tv.danmaku.ijk.media.player;

/**
 * 媒体播放器类型。
 */
public interface IMediaPlayer {
}
