/*
 * Turns the list, filter and search criteria into a query string for one page of PAGE_SIZE videos.
 * Keys are added in ascending order, so a new parameter must go in at its sorted position.
 */
package com.weltevel.tv.api.action;

import android.text.TextUtils;

/**
 * 视频列表、筛选、搜索。-1 的分类、0 的 hd 及空文字不发送。
 */
public class VideoListAction extends BaseAction {

    public long parent_category_id;
    public long category_id;
    public String region;
    public String year;
    public String keyword;
    public String pinyin;
    public String tag;
    public String mosaic;
    public int hd;
    public int page;

    public VideoListAction(long parentCategoryId, long categoryId, String region, String year, String keyword, String pinyin, String tag, String mosaic, int hd, int page) {
        this.parent_category_id = parentCategoryId;
        this.category_id = categoryId;
        this.region = region;
        this.year = year;
        this.keyword = keyword;
        this.pinyin = pinyin;
        this.tag = tag;
        this.mosaic = mosaic;
        this.hd = hd;
        this.page = page;
    }

    /**
     * Example: parent -1, category 5, year "2020", pinyin "AB", hd 0, page 1, other text empty and
     * no not_mac gives category_id=5&page=1&pagesize=20&pinyin=ab&year=2020.
     */
    public String getVideoListRequestParamStr() {
        StringBuilder params = new StringBuilder();
        if (category_id != -1) add(params, "category_id", category_id);
        if (hd != 0) add(params, "hd", hd);
        if (!TextUtils.isEmpty(keyword)) add(params, "keyword", encode(keyword));
        if (!TextUtils.isEmpty(mosaic)) add(params, "mosaic", encode(mosaic));
        addNotMac(params);
        // Page and pagesize are sent whatever filters are set.
        add(params, "page", page);
        add(params, "pagesize", PAGE_SIZE);
        if (parent_category_id != -1) add(params, "parent_category_id", parent_category_id);
        // Pinyin is lowercased but, unlike the other text fields, not URL-encoded.
        if (!TextUtils.isEmpty(pinyin)) add(params, "pinyin", pinyin.toLowerCase());
        if (!TextUtils.isEmpty(region)) add(params, "region", encode(region));
        if (!TextUtils.isEmpty(tag)) add(params, "tag", encode(tag));
        if (!TextUtils.isEmpty(year)) add(params, "year", encode(year));
        return params.toString();
    }
}
