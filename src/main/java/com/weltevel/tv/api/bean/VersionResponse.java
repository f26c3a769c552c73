/*
 * Describes one available app update: version name and code, title, text, download url, force flag
 * and package name.
 */
package com.weltevel.tv.api.bean;

import com.google.gson.annotations.SerializedName;
import com.weltevel.baselib.abs.AbsResponse;

/**
 * desc   : 更新的返回信息
 */
public class VersionResponse extends AbsResponse {

    @SerializedName("versionName")
    public String versionName;   // 版本名称
    @SerializedName("versionCode")
    public int versionCode;  // 版本号
    @SerializedName("title")
    public String title;  // 标题
    /**
     * Defaults to empty text when the response omits the key.
     */
    @SerializedName("text")
    public String text = "";  //内容
    @SerializedName("url")
    public String url;
    @SerializedName("forceFlag")
    public int forceFlag;
    @SerializedName("pName")
    public String pName;

}
