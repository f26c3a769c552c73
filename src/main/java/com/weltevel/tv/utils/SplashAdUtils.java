/*
 * Keeps the splash ad list in MMKV as JSON and downloads the ad files, so an ad shows only on a
 * later launch once its file is on disk. onDownloadSplashAdData replaces the stored list and
 * queues the downloads. showSplashAd reads the list back and calls exactly one OnSplashAdListener
 * method. A failed download is deleted, so no partial file is left to be taken for a finished one.
 */
package com.weltevel.tv.utils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.liulishuo.okdownload.DownloadTask;
import com.liulishuo.okdownload.core.cause.EndCause;
import com.liulishuo.okdownload.core.listener.assist.Listener1Assist;
import com.weltevel.baselib.json.JSON;
import com.weltevel.tv.api.bean.AdResponse;
import com.weltevel.tv.main.utils.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 开屏广告：本次启动保存服务端下发的广告并下载文件，下次启动时展示
 */
public class SplashAdUtils {

    public static final String SPLASH_AD_DATA_LIST_KEY = "SPLASH_AD_DATA_LIST_KEY";

    /**
     * 取第一条已保存的广告，本地文件存在则展示，否则直接进入。在主线程调用，MMKV 须已初始化
     */
    public static void showSplashAd(OnSplashAdListener listener) {
        AdResponse adResponse = null;
        try {
            // If nothing is stored or parsing fails, adResponse stays null and openMain runs.
            List<AdResponse> list = JSON.parseArray((String) MMKVUtil.getValue(SPLASH_AD_DATA_LIST_KEY, ""), AdResponse.class);
            if (list != null && list.size() > 0) {
                adResponse = list.get(0);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        // Only the first entry is tried; if its file is missing, later entries are not checked.
        if (adResponse != null && FileUtils.isFileExists(adResponse.getSplashAdFilePath())) {
            listener.openMainLoadAd(adResponse);
        } else {
            listener.openMain();
        }
    }

    /**
     * 保存服务端的开屏广告列表（null 视为没有广告），并在后台下载还没有的广告文件
     */
    public static void onDownloadSplashAdData(List<AdResponse> list) {
        // Null is stored as an empty list, which replaces the previous ads, so the next launch
        // shows none.
        if (list == null) {
            list = new ArrayList<>();
        }
        MMKVUtil.setValue(SPLASH_AD_DATA_LIST_KEY, JSON.toJSONString(list));
        for (AdResponse adResponse : list) {
            // An ad is saved even if its file never arrives; in that case it is simply not shown.
            onDownloadAdFile(adResponse.getAdUrl(), adResponse.getSplashAdFilePath());
        }
    }

    /**
     * okdownload 异步下载广告文件到 filePath；已存在则跳过，下载失败删除残留文件，下次启动再下
     */
    static void onDownloadAdFile(String url, String filePath) {
        // Because of the path check, an existing file is never fetched again, even if the ad's URL
        // has changed.
        if (StringUtils.isEmpty(url) || StringUtils.isEmpty(filePath) || FileUtils.isFileExists(filePath)) {
            return;
        }
        // enqueue runs the download in the background and returns at once; the file is written
        // straight to filePath.
        new DownloadTask.Builder(url, new File(filePath)).build().enqueue(new OnDownloadListener() {
            @Override
            public void taskEnd(@NonNull DownloadTask task, @NonNull EndCause cause, @Nullable Exception realCause, @NonNull Listener1Assist.Listener1Model model) {
                if (cause != EndCause.COMPLETED) {
                    // Deleting a partial or failed file stops isFileExists from passing on the
                    // next launch, so the download is tried again.
                    FileUtils.deleteFile(filePath);
                }
            }
        });
    }
}
