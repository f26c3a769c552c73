// Stand-in for GSYVideoPlayer's ExoSourceManager (tv.danmaku.ijk.media.exo2).
package tv.danmaku.ijk.media.exo2;

/**
 * Exo 数据源设置。替身不建立连接，只记下设置。
 */
public class ExoSourceManager {

    private static boolean sSkipSSLChain = false;

    public static void setSkipSSLChain(boolean skipSSLChain) {
        sSkipSSLChain = skipSSLChain;
    }
}
