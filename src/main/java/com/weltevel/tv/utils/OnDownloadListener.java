/*
 * Gives okdownload's DownloadListener1 empty start, retry, connect and progress callbacks. A
 * subclass then supplies only taskEnd, which stays abstract; SplashAdUtils uses this to delete a
 * failed ad download.
 */
package com.weltevel.tv.utils;

import androidx.annotation.NonNull;

import com.liulishuo.okdownload.DownloadTask;
import com.liulishuo.okdownload.core.cause.ResumeFailedCause;
import com.liulishuo.okdownload.core.listener.DownloadListener1;
import com.liulishuo.okdownload.core.listener.assist.Listener1Assist;

/**
 * okdownload 下载监听：只需实现 taskEnd，按需重写 progress
 */
public abstract class OnDownloadListener extends DownloadListener1 {

    @Override
    public void taskStart(@NonNull DownloadTask task, @NonNull Listener1Assist.Listener1Model model) {
    }

    @Override
    public void retry(@NonNull DownloadTask task, @NonNull ResumeFailedCause cause) {
    }

    @Override
    public void connected(@NonNull DownloadTask task, int blockCount, long currentOffset, long totalLength) {
    }

    /**
     * Offsets are in bytes; override this to show progress, for example currentOffset 512 of
     * totalLength 1024 is half done.
     */
    @Override
    public void progress(@NonNull DownloadTask task, long currentOffset, long totalLength) {
    }
}
