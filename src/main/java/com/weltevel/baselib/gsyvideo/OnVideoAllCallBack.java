/*
 * Implements the player callbacks onPrepared, onAutoComplete and onPlayError as empty bodies, so a
 * subclass overrides only what it uses; the class is not abstract and can be passed as is.
 */
package com.weltevel.baselib.gsyvideo;

import com.shuyu.gsyvideoplayer.listener.VideoAllCallBack;

/**
 * 播放器回调的空实现，按需重写
 */
public class OnVideoAllCallBack implements VideoAllCallBack {

    @Override
    public void onPrepared(String url, Object... objects) {

    }

    @Override
    public void onAutoComplete(String url, Object... objects) {

    }

    @Override
    public void onPlayError(String url, Object... objects) {

    }
}
