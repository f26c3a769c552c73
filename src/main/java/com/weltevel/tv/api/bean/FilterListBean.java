/*
 * Holds the filter option lists grouped by kind: category, state, year, region, mosaic and tag.
 * The data field has this same type, so the lists may sit one level down under the data key.
 */
package com.weltevel.tv.api.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * desc   : 过滤项
 */
public class FilterListBean extends BaseBean {

    @SerializedName("data")
    public FilterListBean data;
    @SerializedName("category_list")
    public List<FilterBean> category_list;
    @SerializedName("states")
    public List<FilterBean> states; // 性质
    @SerializedName("years")
    public List<FilterBean> years;
    @SerializedName("regions")
    public List<FilterBean> regions;
    @SerializedName("mosaic")
    public List<FilterBean> mosaic;
    @SerializedName("tags")
    public List<FilterBean> tags; //标签
}
