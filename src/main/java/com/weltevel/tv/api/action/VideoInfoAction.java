/*
 * Builds the video detail request: the id as decimal text, followed by not_mac when AppContext
 * reports it.
 */
package com.weltevel.tv.api.action;

/**
 * 视频详情：id、not_mac
 */
public class VideoInfoAction extends BaseAction {

    public long id;

    public VideoInfoAction(long id) {
        this.id = id;
    }

    public String getVideoInfoRequestParamStr() {
        StringBuilder params = new StringBuilder();
        add(params, "id", id);
        addNotMac(params);
        return params.toString();
    }
}
