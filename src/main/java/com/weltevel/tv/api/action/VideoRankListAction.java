/*
 * Builds the request for one page of a ranked list. Only category_id can be left out;
 * parent_category_id, page and pagesize are added unconditionally, so a parent of -1 is sent as
 * -1.
 */
package com.weltevel.tv.api.action;

/**
 * 最热、最新、最近更新：分类为 -1 时不发送
 */
public class VideoRankListAction extends BaseAction {

    public long parent_category_id;
    public long category_id;
    public int page;

    public VideoRankListAction(long parentCategoryId, long categoryId, int page) {
        this.parent_category_id = parentCategoryId;
        this.category_id = categoryId;
        this.page = page;
    }

    public String getVideoListRequestParamStr() {
        StringBuilder params = new StringBuilder();
        if (category_id != -1) add(params, "category_id", category_id);
        addNotMac(params);
        add(params, "page", page);
        add(params, "pagesize", PAGE_SIZE);
        add(params, "parent_category_id", parent_category_id);
        return params.toString();
    }
}
