/*
 * Builds the parameters for the category list and for the filter option requests. Both methods
 * return the same string, either "not_mac=1" or empty.
 */
package com.weltevel.tv.api.action;

/**
 * 分类列表及筛选项：只有 not_mac
 */
public class FilterListAction extends BaseAction {

    /**
     * 分类列表
     */
    public String getFilterListRequestParamStr() {
        StringBuilder params = new StringBuilder();
        addNotMac(params);
        return params.toString();
    }

    /**
     * 地区、年份、标签、马赛克
     */
    public String getRequestParamStr() {
        StringBuilder params = new StringBuilder();
        addNotMac(params);
        return params.toString();
    }
}
