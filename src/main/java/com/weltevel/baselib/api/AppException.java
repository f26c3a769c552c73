/*
 * Holds an int error code together with a display message, and turns any throwable raised during a
 * request into one of these, sorting network, parse and unknown failures into fixed codes.
 */
package com.weltevel.baselib.api;

import com.google.gson.JsonParseException;

import org.json.JSONException;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.ConnectException;
import java.net.UnknownHostException;
import java.security.GeneralSecurityException;

import javax.net.ssl.SSLException;

/**
 * 接口异常：错误码 + 可显示的提示文字（界面显示为 "提示(错误码)"）。
 */
public class AppException extends Exception {

    private final int code;

    public AppException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    /**
     * 将请求过程中的任意异常转为 AppException；已是 AppException 的原样返回，null 视为未知错误。
     */
    public static AppException network(Throwable e) {
        if (e instanceof AppException) {
            return (AppException) e;
        }
        // UnknownHostException, ConnectException, InterruptedIOException (which covers socket
        // timeouts) and SSLException are all IOExceptions, so they must be tested before the
        // generic IOException branch, or every one of them would become -10005.
        if (e instanceof UnknownHostException) {
            return new AppException(-10001, "無法解析服務器地址，請檢查網絡");
        }
        if (e instanceof ConnectException) {
            return new AppException(-10002, "無法連接服務器，請稍後重試");
        }
        if (e instanceof InterruptedIOException) {
            return new AppException(-10003, "網絡連接超時，請稍後重試");
        }
        if (e instanceof SSLException) {
            return new AppException(-10004, "安全連接失敗");
        }
        if (e instanceof IOException) {
            return new AppException(-10005, "網絡異常，請稍後重試");
        }
        // 返回内容为空（非 200 时 body 为 null）、格式不对或解密失败
        if (e instanceof NullPointerException || e instanceof IndexOutOfBoundsException
                || e instanceof GeneralSecurityException || e instanceof IllegalArgumentException
                || e instanceof JSONException || e instanceof JsonParseException) {
            return new AppException(-10021, "服務端返回數據解密出錯");
        }
        // A null throwable fails every instanceof test and lands here with the plain unknown-error
        // text; any other unmatched throwable, such as an IllegalStateException, gets its own
        // message appended.
        return new AppException(-10000, e == null ? "未知錯誤" : String.format("未知錯誤：%s", e.getMessage()));
    }
}
