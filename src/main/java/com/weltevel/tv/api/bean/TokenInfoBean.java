/*
 * Pairs a token with its expiry time from the expired_time key.
 */
package com.weltevel.tv.api.bean;

import com.google.gson.annotations.SerializedName;

/**
 * desc   : token信息
 */

public class TokenInfoBean {

    @SerializedName("token")
    public String token;

    @SerializedName("expired_time")
    public long expired_time;
}
