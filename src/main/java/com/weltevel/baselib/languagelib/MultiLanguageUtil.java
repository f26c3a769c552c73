/*
 * Maps a saved language type to a Locale and applies it in two ways: attachBaseContext wraps a
 * Context in a copied configuration, while updateLanguage saves the type and rewrites the live
 * configuration of both the given context's resources and the application's resources.
 */
package com.weltevel.baselib.languagelib;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.LocaleList;

import com.weltevel.baselib.abs.AbsApplication;
import com.weltevel.tv.utils.MMKVUtil;

import java.util.Locale;

/**
 * 多语言：类型保存在 MMKV "save_language"（int）
 * 0 跟随系统，1 英语，2 简体中文，3 繁体中文，4 日语，5 韩语，6 俄语，7 德语，8 西班牙语
 */
public class MultiLanguageUtil {

    public static final String SAVE_LANGUAGE = "save_language";

    /**
     * 系统语言
     */
    public static Locale getSysLocale() {
        // Reads the system resources, so an app-level locale set by updateResources does not
        // change the result.
        Configuration configuration = Resources.getSystem().getConfiguration();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return configuration.getLocales().get(0);
        }
        return configuration.locale;
    }

    /**
     * 保存的语言类型，默认 0（跟随系统）
     */
    public static int getLanguageType() {
        return (int) MMKVUtil.getValue(SAVE_LANGUAGE, 0);
    }

    /**
     * 语言类型对应的 Locale
     */
    private static Locale getLanguageLocale(int type) {
        switch (type) {
            case 1:
                return Locale.ENGLISH;
            case 2:
                return Locale.SIMPLIFIED_CHINESE;
            case 3:
                return Locale.TRADITIONAL_CHINESE;
            case 4:
                return Locale.JAPANESE;
            case 5:
                return Locale.KOREAN;
            case 6:
                return new Locale("ru");
            case 7:
                return Locale.GERMAN;
            case 8:
                return new Locale("es");
            // Type 0, and any number outside 1–8, falls through to the system locale.
            default:
                return getSysLocale();
        }
    }

    /**
     * 用保存的语言包装 Context（Activity.attachBaseContext 中使用）
     */
    public static Context attachBaseContext(Context base) {
        Locale locale = getLanguageLocale(getLanguageType());
        // The configuration is copied first so the base Context's own resources keep their locale;
        // only the returned Context uses the new one.
        Configuration configuration = new Configuration(base.getResources().getConfiguration());
        setLocale(configuration, locale);
        return base.createConfigurationContext(configuration);
    }

    /**
     * 保存并应用语言类型
     */
    public static void updateLanguage(Context context, int type) {
        MMKVUtil.setValue(SAVE_LANGUAGE, type);
        Locale locale = getLanguageLocale(type);
        // Changes the process default locale that String.format and other locale-sensitive calls
        // use when they are given no Locale.
        Locale.setDefault(locale);
        updateResources(context.getResources(), locale);
        // getInstance() is null before the Application's onCreate has run, so the application
        // resources are updated only once it exists.
        if (AbsApplication.getInstance() != null) {
            updateResources(AbsApplication.getInstance().getResources(), locale);
        }
    }

    private static void updateResources(Resources resources, Locale locale) {
        Configuration configuration = resources.getConfiguration();
        setLocale(configuration, locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }

    private static void setLocale(Configuration configuration, Locale locale) {
        configuration.setLocale(locale);
        // From API 24 the locale list is replaced by this single locale, so earlier entries no
        // longer take part in resource lookup.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            configuration.setLocales(new LocaleList(locale));
        }
    }
}
