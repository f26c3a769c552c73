/*
 * Builds the ranking request for one page. Hd is fixed at 1, and parent_category_id is sent even
 * when it is -1, unlike in VideoListAction.
 */
package com.weltevel.tv.api.action;

/**
 * 排行榜：只取高清（hd=1）
 */
public class VideoRankAction extends BaseAction {

    public long parent_category_id;
    public int page;

    public VideoRankAction(long parentCategoryId, int page) {
        this.parent_category_id = parentCategoryId;
        this.page = page;
    }

    public String getVideoListRequestParamStr() {
        StringBuilder params = new StringBuilder();
        add(params, "hd", 1);
        addNotMac(params);
        add(params, "page", page);
        add(params, "pagesize", PAGE_SIZE);
        add(params, "parent_category_id", parent_category_id);
        return params.toString();
    }
}
