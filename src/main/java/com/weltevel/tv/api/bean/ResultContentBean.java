/*
 * Holds the encrypted sign payload and its IV, which BaseResultBean passes to AESUtils.
 */
package com.weltevel.tv.api.bean;

import com.google.gson.annotations.SerializedName;

    public class ResultContentBean {

        @SerializedName("sign")
        public String sign;
        @SerializedName("iv")
        public String iv;
    }
