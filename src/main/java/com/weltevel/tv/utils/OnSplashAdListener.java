package com.weltevel.tv.utils;

import com.weltevel.tv.api.bean.AdResponse;

/**
 * 开屏广告回调，均在主线程调用
 */
public interface OnSplashAdListener {

    /**
     * 没有可展示的广告，直接进入
     */
    void openMain();

    /**
     * 展示本地已下载的广告后进入
     */
    void openMainLoadAd(AdResponse mAdResponse);
}
