/*
 * Asks the user to register the app with two buttons. Confirm opens AppRegisterActivity and then
 * closes the dialog; cancel only closes it. The window is centred, undimmed, sized to its content
 * and has a transparent background.
 */
package com.weltevel.tv.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.weltevel.tv.R;
import com.weltevel.tv.appregister.AppRegisterActivity;

/**
 * app注册弹窗
 */
public class AppRegisterDialog extends Dialog {

    public AppRegisterDialog(@NonNull Context context) {
        super(context, R.style.DialogScaleStyle);
    }

    /**
     * Ignores themeResId and always applies DialogScaleStyle.
     */
    public AppRegisterDialog(@NonNull Context context, int themeResId) {
        super(context, R.style.DialogScaleStyle);
    }

    /**
     * No style is given here, so the default dialog theme applies.
     */
    protected AppRegisterDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_app_register);
        // Touches outside the dialog do nothing, so a tap on the backdrop cannot close it; the
        // user has to press one of the buttons.
        setCanceledOnTouchOutside(false);
        Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.CENTER);
            WindowManager.LayoutParams attributes = window.getAttributes();
            attributes.dimAmount = 0f;
            attributes.width = WindowManager.LayoutParams.WRAP_CONTENT;
            attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setBackgroundDrawableResource(android.R.color.transparent);
            window.setAttributes(attributes);
        }

        View tvConfirm = findViewById(R.id.tv_confirm);
        View tvCancel = findViewById(R.id.tv_cancel);
        tvConfirm.setOnClickListener(view -> {
            // Starts the activity from the dialog's own context, so the dialog must be built with
            // an Activity: starting an activity from a non-Activity context without
            // FLAG_ACTIVITY_NEW_TASK throws.
            Intent intent = new Intent(getContext(), AppRegisterActivity.class);
            getContext().startActivity(intent);
            // The dialog closes after the activity is launched.
            dismiss();
        });
        tvCancel.setOnClickListener(view -> dismiss());
    }
}
