/*
 * Shared helpers that every action uses to build its query string one key=value pair at a time,
 * with not_mac added from AppContext when it applies.
 */
package com.weltevel.tv.api.action;

import com.weltevel.tv.AppContext;

import java.net.URLEncoder;

/**
 * 请求参数的公共拼接。表单内容与签名明文中间部分一致：参数按 key 升序，
 * 文字值转小写后 UTF-8 URL 编码，以 & 连接。
 */
public abstract class BaseAction {

    public static final int PAGE_SIZE = 20;

    /**
     * Lowercases before encoding, so "Hello World" becomes "hello+world". A null value throws
     * inside the try and comes back as "".
     */
    protected static String encode(String value) {
        try {
            return URLEncoder.encode(value.toLowerCase(), "UTF-8");
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * The & goes only between pairs, so the first pair has no leading separator. The value is
     * appended as it is, so text must go through encode first.
     */
    protected static void add(StringBuilder params, String key, Object value) {
        if (params.length() > 0) {
            params.append("&");
        }
        params.append(key).append("=").append(value);
    }

    /**
     * 未注册设备附带 not_mac=1
     */
    protected static void addNotMac(StringBuilder params) {
        // Any value other than 1 adds nothing.
        int notMine = AppContext.isNotMineMac();
        if (notMine == 1) {
            add(params, "not_mac", notMine);
        }
    }
}
