/*
 * Gson model of one saved video, holding its filter parent id, video id, name and image path, each
 * under the JSON key named in its annotation.
 */
package com.weltevel.tv.main.bean;

import com.google.gson.annotations.SerializedName;

public class VideoCollectionBean {

    @SerializedName("filterPid")
    public long filterPid;
    @SerializedName("videoId")
    public String videoId;
    @SerializedName("videoName")
    public String videoName;
    @SerializedName("imgPath")
    public String imgPath;

    public VideoCollectionBean(long filterPid, String videoId, String videoName, String imgPath) {
        this.filterPid = filterPid;
        this.videoId = videoId;
        this.videoName = videoName;
        this.imgPath = imgPath;
    }
}
