/*
 * Builds the form string for device registration from the four device values passed to the
 * constructor. Each value is lowercased and URL-encoded by encode and added in ascending key
 * order, so a brand of "Acme TV" is sent as brand=acme+tv.
 */
package com.weltevel.tv.api.action;

/**
 * 邀请码：brand、mac、model、sn
 */
public class AppRegisterAction extends BaseAction {

    public String mac;
    public String brand;
    public String model;
    public String sn;

    public AppRegisterAction(String mac, String brand, String model, String sn) {
        this.mac = mac;
        this.brand = brand;
        this.model = model;
        this.sn = sn;
    }

    public String getRequestParamStr() {
        StringBuilder params = new StringBuilder();
        add(params, "brand", encode(brand));
        add(params, "mac", encode(mac));
        add(params, "model", encode(model));
        add(params, "sn", encode(sn));
        return params.toString();
    }
}
