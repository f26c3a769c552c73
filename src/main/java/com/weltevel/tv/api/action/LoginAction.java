/*
 * Builds the device login body, which holds only the lowercased, URL-encoded MAC.
 */
package com.weltevel.tv.api.action;

/**
 * BM 设备登录：mac
 */
public class LoginAction extends BaseAction {

    public String mac;

    public LoginAction(String mac) {
        this.mac = mac;
    }

    public String getRequestParamStr() {
        StringBuilder params = new StringBuilder();
        add(params, "mac", encode(mac));
        return params.toString();
    }
}
