// Stand-in for GSYVideoPlayer's GSYVideoViewBridge (com.shuyu.gsyvideoplayer.video.base).
package com.shuyu.gsyvideoplayer.video.base;

import com.shuyu.gsyvideoplayer.player.IPlayerManager;

/**
 * 播放器视图与播放内核管理之间的桥。
 */
public interface GSYVideoViewBridge {

    /** 当前使用的播放内核，未播放时为 null */
    IPlayerManager getPlayer();
}
