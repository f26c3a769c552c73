/*
 * Builds the login configuration request from the device values held by AppContext, with keys in
 * ascending order. Channel is appended without encode, so it keeps its case and is not
 * URL-encoded.
 */
package com.weltevel.tv.api.action;

import com.weltevel.tv.AppContext;

/**
 * UB 登录配置请求：设备品牌、渠道、MAC、型号（无签名）
 */
public class LoginInfoAction extends BaseAction {

    public String getRequestParamStr() {
        StringBuilder params = new StringBuilder();
        add(params, "brand", encode(AppContext.getAppBrand()));
        add(params, "channel", AppContext.getAppDeviceFlag());
        add(params, "mac", encode(AppContext.getAppMac()));
        add(params, "model", encode(AppContext.getAppModel()));
        return params.toString();
    }
}
