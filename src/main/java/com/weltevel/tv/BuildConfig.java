package com.weltevel.tv;

/**
 * 系統多渠道信息
 */

public final class BuildConfig {

    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.ubdata.uvod";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "UpMovie";
    public static final int VERSION_CODE = 255;
    public static final String VERSION_NAME = "2.5.5";

    // Sub configure building type(Upsource Product Package&Apk Type)
    // 0 for UB LiveApp Version
    // 1 for UP LiveApp Version
    // 2 for UV LiveApp Version
    public static final int UBVUD_TYPE = 0;

    // Sub configure product source(Product Source Type)
    // 0 for Original LiveApp Source
    // 1 for Modified LiveApp Depository
    public static final int PACKAGE_TYPE = 1;

    // Sub configure building version type(Product Function Type)
    // 0 for Empty Version(No Channel No Movie)
    // 1 for Channel Version(With Channel)
    // 2 for Movie Version(With Movie)
    // 3 for All Version(Include Channel&Movie)
    public static final int VERSION_TYPE = 3;

    // Sub configure app channel type setting
    // 0：未知
    // 1：小米版包
    // 2：泛用版
    // 3：阿里云版本
    public static final int APP_CHANNEL_TYPE = 0;

}
