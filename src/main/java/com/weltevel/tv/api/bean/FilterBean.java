/*
 * Describes one filter option and picks its display title for the system language. Which of two
 * field sets it reads depends on searchType.
 */
package com.weltevel.tv.api.bean;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.weltevel.baselib.languagelib.MultiLanguageUtil;

import java.util.Locale;

/**
 * desc   : 每个过滤项
 */
public class FilterBean extends BaseBean {

    @SerializedName("id")
    public long id;

    @SerializedName("pid")
    public long pid;

    /**
     * Has no SerializedName key; the three-argument constructor sets it, and getTitle uses it to
     * choose between en/ja/tr and name_en/name_ja/name.
     */
    public int searchType;

    @SerializedName("name")
    public String name;

    @SerializedName("name_en")
    public String name_en;

    @SerializedName("name_ja")
    public String name_ja;

    public boolean isSelect = false;

    @SerializedName("sim")
    public String sim;

    @SerializedName("symbol")
    public String symbol;

    @SerializedName("tr")
    public String tr;

    @SerializedName("ja")
    public String ja;

    @SerializedName("en")
    public String en;

    public FilterBean() {
    }

    public FilterBean(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public FilterBean(int id, String name, int searchType) {
        this.id = id;
        this.name = name;
        this.searchType = searchType;
    }

    public String getTitle() {

        // Types 2, 3, 4 and 5 read en, ja and tr; every other type, including the default 0 from
        // the shorter constructors, reads name_en, name_ja and name.
        if (searchType == 2 || searchType == 3 || searchType == 4 || searchType == 5) {

            // 这些类型使用 en / ja / tr 字段
            try {
                String language = MultiLanguageUtil.getSysLocale().getLanguage();
                // A localized value wins only when the language matches and the value is
                // non-empty. Otherwise, or on any Throwable, tr is returned, e.g. language "en"
                // with an empty en gives tr.
                if (TextUtils.equals(Locale.ENGLISH.getLanguage(), language) && !TextUtils.isEmpty(en)) {
                    return en;
                } else if (TextUtils.equals(Locale.JAPANESE.getLanguage(), language) && !TextUtils.isEmpty(ja)) {
                    return ja;
                }

            }catch (Throwable throwable) {
                throwable.printStackTrace();
            }

            return tr;
        }else {

            try {
                String language = MultiLanguageUtil.getSysLocale().getLanguage();
                // Same rule for the name fields: language "ja" with name_ja set returns name_ja,
                // while "ja" with name_ja empty returns name.
                if(TextUtils.equals(Locale.ENGLISH.getLanguage(), language) && !TextUtils.isEmpty(name_en)) {
                    return name_en;
                }else if(TextUtils.equals(Locale.JAPANESE.getLanguage(), language) && !TextUtils.isEmpty(name_ja)) {
                    return name_ja;
                }

            }catch (Throwable throwable) {
                throwable.printStackTrace();
            }


            return name;
        }
    }

}
