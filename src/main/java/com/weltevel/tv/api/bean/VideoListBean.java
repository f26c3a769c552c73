/*
 * Holds a video list with its overall total, plus latest, hot, recommended and ranked lists. All
 * of them may sit under the nested data object of this same type.
 */
package com.weltevel.tv.api.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * desc   : 视频列表
 */
public class VideoListBean  extends BaseBean{

    @SerializedName("data")
    public VideoListBean  data;

    @SerializedName("video_total")
    public long video_total; // 视频总数
    @SerializedName("video_list")
    public List<VideoBean> video_list;

    @SerializedName("video_latest_list")
    public List<VideoBean> video_latest_list;
    @SerializedName("video_hot_list")
    public List<VideoBean> video_hot_list;
    @SerializedName("video_recommend_list")
    public List<VideoBean> video_recommend_list;
    @SerializedName("video_rank_list")
    public List<VideoBean> video_rank_list;
}
