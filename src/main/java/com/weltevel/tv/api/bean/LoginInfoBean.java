/*
 * Holds the login result: token, feature flags, update info for several packages, splash and exit
 * ad lists, notices and service QR codes. Notices come in two forms. app_notice holds plain
 * strings, while app_notices holds AppNoticesBean entries that getAppNoticeBeanList turns into
 * strings for the system language.
 */
package com.weltevel.tv.api.bean;

import android.text.TextUtils;

import com.annimon.stream.Collectors;
import com.annimon.stream.Stream;
import com.google.gson.annotations.SerializedName;
import com.weltevel.baselib.languagelib.MultiLanguageUtil;
import com.weltevel.tv.main.bean.AppNoticesBean;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * desc   : 登录信息
 */

public class LoginInfoBean {

    @SerializedName("token")
    public String token; // token
    /**
     * Initialized empty so a response without this key leaves an empty list rather than null.
     */
    @SerializedName("app_notice")
    public ArrayList<String> app_notice = new ArrayList<>(); // 系统通知

    @SerializedName("deviceType")
    public int deviceType; //设备类别

    /**
     * Defaults to 1 when the response omits the key.
     */
    @SerializedName("app_iflytek")
    public int app_iflytek = 1; // 是否使用讯飞

    @SerializedName("app_replay_updata")
    public VersionResponse app_replay_updata;
    @SerializedName("app_player")
    public int app_player;

    @SerializedName("app_update")
    public VersionResponse app_update;
    @SerializedName("app_ublive_update")
    public VersionResponse app_ublive_update;

    /**
     * Defaults to 1 when the response omits the key.
     */
    @SerializedName("app_enable")
    public int app_enable = 1;

    @SerializedName("app_advert_list")
    public List<AdResponse> app_advert_list = new ArrayList<>();

    @SerializedName("app_advert_exit_list")
    public List<AdResponse> app_advert_exit_list = new ArrayList<>();

    @SerializedName("app_notices")
    public List<AppNoticesBean> app_notices = new ArrayList<>();

    @SerializedName("app_service_qr")
    public String app_service_qr;  //客户二维码
    @SerializedName("app_service_qr1")
    public String app_service_qr1;  //客户二维码
    @SerializedName("app_service_qr2")
    public String app_service_qr2;  //客户二维码

    public ArrayList<String> getNoticeBeanList(){
        return app_notice;
    }


    /**
     * First maps app_notices to each bean's notice text, then remaps to enNotice for "en" or
     * jpNotice for "ja". The result has one entry per bean in the same order, with no per-entry
     * fallback when a translation is empty. On any Throwable it returns the list built so far,
     * which is still empty if the failure came before the first mapping.
     */
    public ArrayList<String> getAppNoticeBeanList(){

        ArrayList<String> list = new ArrayList<>();
        try {
            String language = MultiLanguageUtil.getSysLocale().getLanguage();

            list =  (ArrayList<String>) Stream.of(app_notices).map((bean) -> bean.notice).collect(Collectors.toList());

            if(TextUtils.equals(Locale.ENGLISH.getLanguage(), language)) {
                list =  (ArrayList<String>) Stream.of(app_notices).map((bean) -> bean.enNotice).collect(Collectors.toList());
            }else if(TextUtils.equals(Locale.JAPANESE.getLanguage(), language)) {
                list = (ArrayList<String>) Stream.of(app_notices).map((bean) -> bean.jpNotice).collect(Collectors.toList());
            }

        }catch (Throwable throwable){
            throwable.printStackTrace();
        }

        return list;
    }
}
