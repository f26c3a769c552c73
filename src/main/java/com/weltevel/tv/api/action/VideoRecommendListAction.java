/*
 * Builds the related-recommendations request from the parent category, the boxed category id and a
 * tag. Both category keys are added unconditionally. The tag goes out under the key keyword, which
 * is why it is added between category_id and not_mac to keep the keys sorted.
 */
package com.weltevel.tv.api.action;

import android.text.TextUtils;

/**
 * 相关推荐：子分类、标题关键字（keyword）、主分类
 */
public class VideoRecommendListAction extends BaseAction {

    public long parent_category_id;
    public Long category_id;
    public String tag;

    public VideoRecommendListAction(long parentCategoryId, Long categoryId, String tag) {
        this.parent_category_id = parentCategoryId;
        this.category_id = categoryId;
        this.tag = tag;
    }

    public String getVideoListRequestParamStr() {
        StringBuilder params = new StringBuilder();
        add(params, "category_id", category_id);
        if (!TextUtils.isEmpty(tag)) add(params, "keyword", encode(tag));
        addNotMac(params);
        add(params, "parent_category_id", parent_category_id);
        return params.toString();
    }
}
