/*
 * Holds one video's listing and detail fields, including plain, English and Japanese titles, and
 * picks the title for the system language.
 */
package com.weltevel.tv.api.bean;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.weltevel.baselib.languagelib.MultiLanguageUtil;

import java.util.Locale;

/**
 * desc   : 每个视频信息
 */

public class VideoBean extends BaseBean {

    @SerializedName("id")
    public long id;
    @SerializedName("title")
    public String title;
    @SerializedName("state")
    public String state; //性质
    @SerializedName("year")
    public String year;
    @SerializedName("pic")
    public String pic;
    @SerializedName("director")
    public String director;
    @SerializedName("starring")
    public String starring;
    @SerializedName("category_id")
    public long category_id;
    @SerializedName("parent_category_id")
    public long parent_category_id;

    @SerializedName("description")
    public String description;

    @SerializedName("title_en")
    public String title_en;
    @SerializedName("title_ja")
    public String title_ja;

    /**
     * Returns title_en for language "en", or title_ja for "ja", only when that field is non-empty.
     * In every other case, including any Throwable while reading the locale, it falls back to
     * title. For example, "ja" with title_ja null gives title.
     */
    public String getVideoName() {
        try {
            String language = MultiLanguageUtil.getSysLocale().getLanguage();
            if(TextUtils.equals(Locale.ENGLISH.getLanguage(), language) && !TextUtils.isEmpty(title_en)) {
                return title_en;
            }else if(TextUtils.equals(Locale.JAPANESE.getLanguage(), language) && !TextUtils.isEmpty(title_ja)) {
                return title_ja;
            }
        }catch (Throwable throwable){
            throwable.printStackTrace();
        }

        return title;
    }

}
