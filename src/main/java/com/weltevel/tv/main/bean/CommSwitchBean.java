package com.weltevel.tv.main.bean;

/**
 * Entry of the switch/menu lists. type is the entry's value (an id, ms, seconds or render type,
 * depending on the list); isSelect marks the current choice.
 */
public class CommSwitchBean {
    public int type;
    public String title;
    public boolean isSelect;

    public CommSwitchBean(int type, String title) {
        this.type = type;
        this.title = title;
    }

    public CommSwitchBean(int type, String title, boolean isSelect) {
        this.type = type;
        this.title = title;
        this.isSelect = isSelect;
    }
}
