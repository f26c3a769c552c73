/*
 * Application subclass that, at process start, configures the video player stack, starts the P2P
 * and speech SDKs, and loads two API base-URL lists from string-array resources into static lists
 * that other code reads through static getters. It registers itself for activity lifecycle
 * callbacks, adding each created activity to AppManager and passing each destroyed one to its
 * finishActivity. Static helpers expose device identity values (brand, model, MAC) and the build's
 * channel flag for request code.
 */
package com.weltevel.tv;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Build;
import android.os.Bundle;

import com.weltevel.baselib.AppManager;
import com.weltevel.baselib.abs.AbsApplication;
import com.weltevel.tv.iflytek.IflytekUtils;
import com.weltevel.tv.utils.DeviceConfiguration;
import com.weltevel.tv.utils.MMKVUtil;
import com.weltevel.tv.utils.P2pUtils;
import com.weltevel.tv.utils.SystemPropertiesProxy;
import com.shuyu.gsyvideoplayer.player.IjkPlayerManager;
import com.shuyu.gsyvideoplayer.player.PlayerFactory;
import com.shuyu.gsyvideoplayer.utils.Debuger;

import java.util.ArrayList;
import java.util.Arrays;

import tv.danmaku.ijk.media.exo2.Exo2PlayerManager;
import tv.danmaku.ijk.media.exo2.ExoSourceManager;

/**
 * 自定義 Aplication
 */
public class AppContext extends AbsApplication implements Application.ActivityLifecycleCallbacks {

    /**
     * Empty until onCreate fills it from R.array.ub_api_urls; the getter returns this same mutable
     * list, not a copy.
     */
    public static final ArrayList<String> ubApiUrls = new ArrayList<>();
    public static final ArrayList<String> bmApiUrls = new ArrayList<>();

    @Override
    public void onCreate() {
        super.onCreate();

        //系統初始化
        ExoSourceManager.setSkipSSLChain(false);
        //加載視頻播放底層配置
        Debuger.disable();
        IjkPlayerManager.setLogLevel(8);

        //初始化 P2P
        P2pUtils.init();

        //加載 UbApiUrl 地址列表
        try {
            // Cleared first so a repeated onCreate does not append duplicates; if reading the
            // resource throws, the list stays empty and the failure is only printed.
            ubApiUrls.clear();
            String[] urls = getResources().getStringArray(R.array.ub_api_urls);
            ubApiUrls.addAll(Arrays.asList(urls));
        } catch (Throwable e) {
            e.printStackTrace();
        }

        //加载 BmApiUrl 地址列表
        try {
            bmApiUrls.clear();
            String[] urls = getResources().getStringArray(R.array.bm_api_urls);
            bmApiUrls.addAll(Arrays.asList(urls));
        } catch (Throwable e) {
            e.printStackTrace();
        }

        //初始化語音啟動SDK
        IflytekUtils.initIflytek();

        //開啟 ExoPlayer
        PlayerFactory.setPlayManager(Exo2PlayerManager.class);

        //注冊Activity生命周期監聽
        registerActivityLifecycleCallbacks(this);
    }

    /**
     * 获取Context
     */
    public static Context getContextV7(Context context) {
        try {
            // Unwraps the wrapper chain and returns the first Activity found; otherwise it returns
            // the innermost non-wrapper base context. For example, a ContextThemeWrapper around an
            // Activity yields the Activity, and a null input skips the loop and returns null.
            while (context instanceof ContextWrapper) {
                if (context instanceof Activity) {
                    return context;
                }
                context = ((ContextWrapper) context).getBaseContext();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return context;
    }

    /**
     * 获取 UbApp Api完整请求地址列表
     */
    public static ArrayList<String> getUbApiUrls() {
        return ubApiUrls;
    }

    /**
     * 获取 BmApp Api完整请求地址列表
     */
    public static ArrayList<String> getBmApiUrls() {
        return bmApiUrls;
    }

    /**
     * 獲取當前APP的渠道標識
     * 0：未知
     * 1：小米版包
     * 2：泛用版
     * 3：阿里云版本
     */
    public static String getAppDeviceFlag() {
        // String concatenation turns the int channel constant into text, so 0 becomes "0".
        return "" + BuildConfig.APP_CHANNEL_TYPE;
    }

    /**
     * 獲取當前設備的MAC地址
     */
    public static String getAppMac() {
        // A new DeviceConfiguration is built on every call, so nothing is cached here.
        return new DeviceConfiguration().getRealMac2();
    }

    /**
     * 獲取當前設備的Model型號
     */
    public static String getAppModel() {
        return android.os.Build.MODEL;
    }

    /**
     * 獲取當前設備的Model型號，優先獲取國產廠商定製版本型號
     */
    public static String getAppModel2() {
        return SystemPropertiesProxy.getModel2();
    }

    /**
     * 獲取當前設備的Brand品牌
     */
    public static String getAppBrand() {
        return android.os.Build.BRAND;
    }

    /**
     * 判斷設備是否屬於盜版類型或默認值
     * @return 1 為均可屬於盜版
     */
    public static int isNotMineMac() {
        try {
            // Reads the stored device type with default 0. A stored 0 or a missing key gives 1,
            // and any other value gives 0.
            int type = (int) MMKVUtil.getValue("DEVICE_TYPE_KEY", 0);
            return type == 0 ? 1 : 0;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        // Reached only when the read or the cast throws, which also counts as 1.
        return 1;
    }

    /**
     * 生命週期方法
     */
    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // Paired with the finishActivity call in onActivityDestroyed, so AppManager's list follows
        // activity creation and destruction.
        AppManager.getManager().addActivity(activity);
    }

    /**
     * 生命週期方法
     */
    @Override
    public void onActivityStarted(Activity activity) { }

    /**
     * 生命週期方法
     */
    @Override
    public void onActivityResumed(Activity activity) { }

    /**
     * 生命週期方法
     */
    @Override
    public void onActivityPaused(Activity activity) { }

    /**
     * 生命週期方法
     */
    @Override
    public void onActivityStopped(Activity activity) { }

    /**
     * 生命週期方法
     */
    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) { }

    /**
     * 生命週期方法
     */
    @Override
    public void onActivityDestroyed(Activity activity) {
        AppManager.getManager().finishActivity(activity);
    }
}
