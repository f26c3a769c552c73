/*
 * A dialog with no content of its own that, once created, fills the screen, centred, undimmed and
 * with a transparent background; callers such as showVideoInfoDialog supply the content view
 * before showing it.
 */
package com.weltevel.tv.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.weltevel.tv.R;

/**
 * 全屏幕弹窗
 */
public class FullScreenDialog extends Dialog {
    public FullScreenDialog(@NonNull Context context) {
        super(context, R.style.DialogScaleStyle);
    }

    public FullScreenDialog(@NonNull Context context, int themeResId) {
        // Ignores themeResId; DialogScaleStyle always applies.
        super(context, R.style.DialogScaleStyle);
    }

    protected FullScreenDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        // No style is passed, so this constructor gets the default dialog theme.
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        // Set in onCreate, which runs when the dialog is first shown, so it applies to whatever
        // content the caller set beforehand.
        if (window != null) {
            window.setGravity(Gravity.CENTER);
            WindowManager.LayoutParams attributes = window.getAttributes();
            attributes.dimAmount = 0f;
            attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
            attributes.height = WindowManager.LayoutParams.MATCH_PARENT;
            window.setBackgroundDrawableResource(android.R.color.transparent);
            window.setAttributes(attributes);
        }
    }
}
