/*
 * Gson target for the two fallback address lists. A key missing from the JSON leaves its empty
 * list, because the class has a no-argument constructor.
 */
package com.weltevel.tv.main.bean;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * OSS 备用地址列表
 */
public class OssUrlBean {

    @SerializedName("loginApiUrlList")
    public List<String> loginApiUrlList = new ArrayList<>(); // UB 地址

    @SerializedName("apiUrlList")
    public List<String> apiUrlList = new ArrayList<>(); // BM 地址
}
