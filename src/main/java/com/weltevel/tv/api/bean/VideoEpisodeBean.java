/*
 * Describes one episode of a video by id, symbol and index.
 */
package com.weltevel.tv.api.bean;

import com.google.gson.annotations.SerializedName;

/**
 * desc   : 分集
 */

public class VideoEpisodeBean extends BaseBean {

    @SerializedName("id")
    public long id;
    @SerializedName("symbol")
    public String symbol;
    @SerializedName("index")
    public int index;
}
