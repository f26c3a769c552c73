/*
 * Offers a static with(Context) that forwards to Glide.with, so callers get a RequestManager
 * without referring to Glide.
 */
package com.weltevel.baselib.glide;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

/**
 * Glide 入口（手写，Kotlin 代码也能直接调用）
 */
public final class GlideApp {

    private GlideApp() {
    }

    public static RequestManager with(Context context) {
        return Glide.with(context);
    }
}
