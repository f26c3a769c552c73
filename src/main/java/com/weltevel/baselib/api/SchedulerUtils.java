/*
 * Supplies transformers for compose() that subscribe the upstream on a background thread and
 * deliver results on the Android main thread.
 */
package com.weltevel.baselib.api;

import io.reactivex.ObservableTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * 线程切换：上游在子线程执行，下游回到主线程
 */
public class SchedulerUtils {

    /**
     * IO 线程执行，主线程回调
     */
    public static <T> ObservableTransformer<T, T> applyIoSchedulers() {
        return upstream -> upstream.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 新线程执行，主线程回调
     */
    public static <T> ObservableTransformer<T, T> applyNewThreadSchedulers() {
        // Unlike the IO variant, which reuses a cached pool, this one starts a new thread for each
        // subscription.
        return upstream -> upstream.subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread());
    }
}
