package com.weltevel.tv.main.bean;

/**
 * Category entry for the type list. isSelect controls the highlight color in VideosTypePresenter.
 */
public class VideosTypeBean {
    public long type;
    public String name;
    public boolean isSelect;

    public VideosTypeBean(long type, String name, boolean isSelect) {
        this.type = type;
        this.name = name;
        this.isSelect = isSelect;
    }
}
