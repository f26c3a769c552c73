/*
 * Lists API URLs and per-platform URLs. Each field has a non-null default that stays when the
 * response omits its key.
 */
package com.weltevel.tv.api.bean;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * desc   : 影视访问地址
 */
public class VodUrlsBean {

    @SerializedName("api_urls")
    public List<String> api_urls = new ArrayList<>();

    @SerializedName("androidUrl")
    public String androidUrl = "";

    @SerializedName("iosUrl")
    public String iosUrl = "http://www.vodsite.example";
}
