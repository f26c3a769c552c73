/*
 * Gson model holding one notice text in three variants, each read from the JSON key named in its
 * annotation.
 */
package com.weltevel.tv.main.bean;

import com.google.gson.annotations.SerializedName;

public class AppNoticesBean {

    @SerializedName("notice")
    public String notice;
    @SerializedName("enNotice")
    public String enNotice;
    @SerializedName("jpNotice")
    public String jpNotice;
}
