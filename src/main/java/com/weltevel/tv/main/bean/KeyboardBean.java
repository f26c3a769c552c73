/*
 * One on-screen keyboard key: showStr is its label, valueStr the text it enters, and valueType
 * marks special keys.
 */
package com.weltevel.tv.main.bean;

public class KeyboardBean {
    public String valueStr;
    public String showStr;
    /**
     * Stays 0 under the two-string constructor; the keyboard presenters draw a key with valueType
     * 1 using a fixed label instead of showStr.
     */
    public int valueType;

    public KeyboardBean(String valueStr, String showStr) {
        this.valueStr = valueStr;
        this.showStr = showStr;
    }

    public KeyboardBean(int valueType, String valueStr, String showStr) {
        this.valueType = valueType;
        this.valueStr = valueStr;
        this.showStr = showStr;
    }

    public KeyboardBean(int valueType, String showStr) {
        this.valueType = valueType;
        this.showStr = showStr;
    }
}
