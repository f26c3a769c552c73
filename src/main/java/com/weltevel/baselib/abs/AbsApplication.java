/*
 * Exposes the running Application through a static instance; getInstance() returns null until
 * onCreate() has run.
 */
package com.weltevel.baselib.abs;

import android.app.Application;

/**
 * Application 基类，提供全局实例（AppContext.getInstance()）
 */
public class AbsApplication extends Application {

    private static AbsApplication mInstance;

    public static AbsApplication getInstance() {
        return mInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
    }
}
