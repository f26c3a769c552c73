/*
 * Holds one advertisement and picks its content URL for the system language. It also turns that
 * URL into a local file path, under either the splash folder or the splash exit folder. Both path
 * methods call getAdUrl, so the language also decides the file name.
 */
package com.weltevel.tv.api.bean;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.weltevel.baselib.abs.AbsResponse;
import com.weltevel.baselib.languagelib.MultiLanguageUtil;
import com.weltevel.tv.AppContext;
import com.weltevel.tv.main.utils.FileUtils;

import java.io.File;
import java.util.Locale;

/**
 * desc   : 广告内容
 */
public class AdResponse extends AbsResponse {

    public int sort;

    @SerializedName("type")
    public int type;  //广告类型
    @SerializedName("url")
    public String url; //广告内容
    @SerializedName("jpUrl")
    public String jpUrl; //jpUrl 广告内容
    @SerializedName("enUrl")
    public String enUrl; //enUrl 广告内容

    /**
     * Reads the system language code. For "en" it returns enUrl and for "ja" it returns jpUrl, as
     * they are, with no emptiness check. Any other language, or any Throwable, falls back to url.
     */
    public String getAdUrl() {

        try {
            String language = MultiLanguageUtil.getSysLocale().getLanguage();
            if(TextUtils.equals(Locale.ENGLISH.getLanguage(), language)) {
                return enUrl;
            }else if(TextUtils.equals(Locale.JAPANESE.getLanguage(), language)) {
                return jpUrl;
            }

        }catch (Throwable throwable){
            throwable.printStackTrace();
        }

        return url;
    }

    /**
     * Formats the splash folder's absolute path and the file name derived from getAdUrl as
     * folder/name, e.g. /a/splash and ad1 give /a/splash/ad1. Any Throwable on the way returns the
     * empty string instead.
     */
    public String getSplashAdFilePath() {

        String path = "";
        try {
            String adUrl = getAdUrl();
            File parentFile = FileUtils.getSplashAdFolder(AppContext.getInstance());
            return  String.format("%s/%s", parentFile.getAbsolutePath(), FileUtils.getFileNameNoFormat(adUrl));
        }catch (Throwable throwable){
            throwable.printStackTrace();
        }

        return path;
    }


    /**
     * Same steps as getSplashAdFilePath but under the splash exit folder, so the two paths differ
     * only in their parent directory.
     */
    public String getSplashExitAdFilePath() {

        String path = "";
        try {
            String adUrl = getAdUrl();
            File parentFile = FileUtils.getSplashExitAdFolder(AppContext.getInstance());
            return String.format("%s/%s", parentFile.getAbsolutePath(), FileUtils.getFileNameNoFormat(adUrl));
        }catch (Throwable throwable){
            throwable.printStackTrace();
        }

        return path;
    }

}
