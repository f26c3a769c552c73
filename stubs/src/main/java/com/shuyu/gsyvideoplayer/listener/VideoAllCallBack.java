// Stand-in for GSYVideoPlayer's VideoAllCallBack (com.shuyu.gsyvideoplayer.listener): only the callbacks the app uses.
package com.shuyu.gsyvideoplayer.listener;

/**
 * 播放器事件回调。objects 依次为标题和播放器本身。
 */
public interface VideoAllCallBack {

    /** 准备完成，开始播放 */
    void onPrepared(String url, Object... objects);

    /** 播放到结尾 */
    void onAutoComplete(String url, Object... objects);

    /** 播放出错（地址为空或无法播放） */
    void onPlayError(String url, Object... objects);
}
