// Stand-in for GSYVideoPlayer's GSYVideoOptionBuilder (com.shuyu.gsyvideoplayer.builder).
package com.shuyu.gsyvideoplayer.builder;

import com.shuyu.gsyvideoplayer.listener.VideoAllCallBack;
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;

import java.util.Map;

/**
 * 收集播放器选项，build 时交给播放器。
 */
public class GSYVideoOptionBuilder {

    private boolean mCacheWithPlay = false;

    private Map<String, String> mMapHeadData;

    private VideoAllCallBack mVideoAllCallBack;

    /** 边播边缓存；setUp 也会带上这个开关 */
    public GSYVideoOptionBuilder setCacheWithPlay(boolean cacheWithPlay) {
        this.mCacheWithPlay = cacheWithPlay;
        return this;
    }

    public GSYVideoOptionBuilder setMapHeadData(Map<String, String> mapHeadData) {
        this.mMapHeadData = mapHeadData;
        return this;
    }

    public GSYVideoOptionBuilder setVideoAllCallBack(VideoAllCallBack videoAllCallBack) {
        this.mVideoAllCallBack = videoAllCallBack;
        return this;
    }

    /**
     * Copies only these three settings and never calls setUp, unlike the library's build; the URL
     * must still come from setUp.
     */
    public void build(StandardGSYVideoPlayer player) {
        player.setCacheWithPlay(mCacheWithPlay);
        player.setMapHeadData(mMapHeadData);
        player.setVideoAllCallBack(mVideoAllCallBack);
    }
}
