/*
 * Error code and message fields shared by the response beans that extend this class.
 */
package com.weltevel.tv.api.bean;

import com.google.gson.annotations.SerializedName;

public class BaseBean {

    @SerializedName("error")
    public int error;  //错误码
    @SerializedName("message")
    public String message;//错误提示
}
