/*
 * Wraps a response whose content arrives as an encrypted sign payload plus IV, which
 * getResultContent decrypts with AESUtils on request.
 */
package com.weltevel.tv.api.bean;

import com.google.gson.annotations.SerializedName;
import com.weltevel.baselib.api.AESUtils;

public class BaseResultBean {

    @SerializedName("code")
    public int code;  //错误码（200：成功）
    @SerializedName("data")
    public ResultContentBean data;//内容
    @SerializedName("msg")
    public String msg;

    /**
     * Only code 200 counts as success.
     */
    public boolean isSuccess() {
        return code == 200;
    }

    public String getResultContent(){
        return AESUtils.aesDecrypt(data.sign, data.iv);
    }
}
