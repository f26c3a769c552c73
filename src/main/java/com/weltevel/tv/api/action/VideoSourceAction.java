/*
 * Builds the request for one episode's play address. Fragment_id, hd and id are added in ascending
 * key order, and hd is sent even when it is 0. Not_mac follows when it applies.
 */
package com.weltevel.tv.api.action;

/**
 * 分集播放地址：分集 id、线路、视频 id
 */
public class VideoSourceAction extends BaseAction {

    public long id;
    public long fragment_id;
    public int hd;

    public VideoSourceAction(long id, long fragmentId, int hd) {
        this.id = id;
        this.fragment_id = fragmentId;
        this.hd = hd;
    }

    public String getRequestParamStr() {
        StringBuilder params = new StringBuilder();
        add(params, "fragment_id", fragment_id);
        add(params, "hd", hd);
        add(params, "id", id);
        addNotMac(params);
        return params.toString();
    }
}
