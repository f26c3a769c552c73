/*
 * Base for the app's centred pop-ups. The constructor applies the DialogScaleStyle theme. onCreate
 * runs when the dialog is first shown and reshapes the window to wrap its content, with no dimming
 * behind it and a transparent background. LoadingDailog and UpateDialog inherit this window setup.
 */
package com.weltevel.tv.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;

import com.weltevel.tv.R;

/**
 * 通用确认弹窗，内容由调用方 setContentView 设置（dialog_comm_view）
 */
public class CommDialog extends Dialog {

    public CommDialog(@NonNull Context context) {
        super(context, R.style.DialogScaleStyle);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        if (window != null) {
            // Centred, wrap-content, undimmed; the layout draws the whole dialog.
            window.setGravity(Gravity.CENTER);
            WindowManager.LayoutParams attributes = window.getAttributes();
            attributes.dimAmount = 0f;
            attributes.width = WindowManager.LayoutParams.WRAP_CONTENT;
            attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setBackgroundDrawableResource(android.R.color.transparent);
            // The attributes are edited on the object returned above and take effect only when
            // they are set back here.
            window.setAttributes(attributes);
        }
    }
}
