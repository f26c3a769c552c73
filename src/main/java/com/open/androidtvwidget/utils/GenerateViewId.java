/*
 * Hands out view IDs through one shared instance, using the platform generator on API 17 and later
 * and, below that, a lock-free atomic counter that stays under the range aapt uses.
 */
package com.open.androidtvwidget.utils;

import android.os.Build;
import android.view.View;

import java.util.concurrent.atomic.AtomicInteger;

public class GenerateViewId {
    private final static AtomicInteger sNextGeneratedId = new AtomicInteger(1);

    private static GenerateViewId sGenerateViewId = new GenerateViewId();

    public static GenerateViewId getSingleton() {
        return sGenerateViewId;
    }

    public int generateViewId() {
        if (Build.VERSION.SDK_INT < 17) {
            // Compare-and-set loop: if another thread moved the counter between get and set, it
            // retries; the old value is returned, so the first call yields 1.
            while (true) {
                final int result = sNextGeneratedId.get();
                // aapt-generated IDs have the high byte nonzero; clamp to the range under that.
                int newValue = result + 1;
                if (newValue > 0x00FFFFFF) newValue = 1; // Roll over to 1, not 0.
                if (sNextGeneratedId.compareAndSet(result, newValue)) {
                    return result;
                }
            }
        }else{
            return View.generateViewId();
        }
    }

}
