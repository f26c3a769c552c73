/*
 * Holds a video's detail and its episode list, possibly nested one level under a data object of
 * this same type.
 */
package com.weltevel.tv.api.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * desc   : 视频信息
 */

public class VideoInfoBean extends BaseBean {

    @SerializedName("data")
    public VideoInfoBean data;
    @SerializedName("video")
    public VideoBean video; // 详情
    @SerializedName("video_fragment_list")
    public List<VideoEpisodeBean> video_fragment_list; //分集信息
}
