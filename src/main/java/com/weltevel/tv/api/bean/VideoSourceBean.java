/*
 * Carries a playback url that may sit directly here, or be nested under data and again under
 * video_soruce, both of this same type.
 */
package com.weltevel.tv.api.bean;

import com.google.gson.annotations.SerializedName;

/**
 * desc   : 影视播放地址
 */
public class VideoSourceBean extends BaseBean {

    @SerializedName("data")
    public VideoSourceBean data;
    @SerializedName("video_soruce")
    public VideoSourceBean video_soruce;
    @SerializedName("url")
    public String url; // 播放地址
}
