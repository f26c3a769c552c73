/*
 * Shows a centred, undimmed dialog with a transparent window background whose text is the about
 * title followed by the app's version name, in the form "title(vVERSION)".
 */
package com.weltevel.tv.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.weltevel.tv.R;
import com.weltevel.tv.utils.PackageUtils;

/**
 * 关于我们
 */
public class AboutMeDialog extends Dialog {
    public AboutMeDialog(@NonNull Context context) {
        super(context, R.style.DialogScaleStyle);
    }

    /**
     * Uses DialogScaleStyle whatever themeResId is passed, so this behaves like the one-argument
     * constructor.
     */
    public AboutMeDialog(@NonNull Context context, int themeResId) {
        super(context, R.style.DialogScaleStyle);
    }

    /**
     * Passes no style, so this path gets the default dialog theme rather than DialogScaleStyle.
     */
    protected AboutMeDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_about_me);
        Window window = getWindow();
        // getWindow can return null, so the window attributes are only adjusted when a window
        // exists.
        if (window != null) {
            window.setGravity(Gravity.CENTER);
            WindowManager.LayoutParams attributes = window.getAttributes();
            // A dim amount of zero leaves the screen behind the dialog at full brightness; the
            // transparent background lets the layout's own shape show.
            attributes.dimAmount = 0f;
            attributes.width = WindowManager.LayoutParams.WRAP_CONTENT;
            attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setBackgroundDrawableResource(android.R.color.transparent);
            window.setAttributes(attributes);
        }

        TextView tvAboutMe = findViewById(R.id.tv_about_me);
        tvAboutMe.setText(String.format("%s(v%s)",getContext().getString(R.string.about_me_title), PackageUtils.getSelfVersionName()));
    }
}
