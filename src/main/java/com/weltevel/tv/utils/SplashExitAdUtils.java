/*
 * Saves the ad list as one JSON string in MMKV, then hands each entry's URL and target path to
 * SplashAdUtils.onDownloadAdFile.
 */
package com.weltevel.tv.utils;

import com.weltevel.baselib.json.JSON;
import com.weltevel.tv.api.bean.AdResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * 退出广告：保存服务端下发的列表（ExitDialog 读取并轮换）并下载文件
 */
public class SplashExitAdUtils {

    public static final String SPLASH_EXIT_AD_DATA_LIST_KEY = "SPLASH_EXIT_AD_DATA_LIST_KEY";

    public static void onDownloadAdData(List<AdResponse> list) {
        // A null list is stored as an empty list and triggers no downloads.
        if (list == null) {
            list = new ArrayList<>();
        }
        MMKVUtil.setValue(SPLASH_EXIT_AD_DATA_LIST_KEY, JSON.toJSONString(list));
        for (AdResponse adResponse : list) {
            SplashAdUtils.onDownloadAdFile(adResponse.getAdUrl(), adResponse.getSplashExitAdFilePath());
        }
    }
}
