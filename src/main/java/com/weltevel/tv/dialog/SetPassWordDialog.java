/*
 * Changes the password kept under "secret_channel_pw". The confirm button compares the first field
 * with the stored value and, on a match, closes the dialog and saves the second field as the new
 * password. A mismatch leaves the dialog open and shows the same hint toast that
 * InputPassWordDialog uses, while cancel only closes it.
 */
package com.weltevel.tv.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;

import com.weltevel.tv.R;
import com.weltevel.tv.utils.MMKVUtil;

/**
 * 修改密码
 */
public class SetPassWordDialog extends Dialog {

    public SetPassWordDialog(Context context) {
        super(context, R.style.DialogScaleStyle);
    }

    public SetPassWordDialog(Context context, int themeResId) {
        super(context, R.style.DialogScaleStyle);
    }

    protected SetPassWordDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_set_pw);
        // Touches outside the window don't close it; only cancel, a matching confirm or the back
        // key do.
        setCanceledOnTouchOutside(false);
        Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.CENTER);
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.dimAmount = 0; // 去背景遮盖
            lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            window.setBackgroundDrawableResource(android.R.color.transparent);
            window.setAttributes(lp);
        }
        EditText et_original_pw = (EditText) findViewById(R.id.et_input);
        EditText et_new_pw = (EditText) findViewById(R.id.et_input1);
        View confirm = findViewById(R.id.tv_confirm);
        View cancel = findViewById(R.id.tv_cancel);
        confirm.setOnClickListener(v -> {
            String originalStr = et_original_pw.getText().toString();
            String newPW = et_new_pw.getText().toString();
            // Reads the same key and default as InputPassWordDialog, so before any change the
            // built-in default is what must be typed here.
            String pw = (String) MMKVUtil.getValue("secret_channel_pw", "1818");
            if (TextUtils.equals(originalStr, pw)) {
                dismiss();
                // Saved as typed under the shared key, so InputPassWordDialog compares entries
                // against it from then on.
                MMKVUtil.setValue("secret_channel_pw", newPW);
            } else {
                Toast.makeText(getContext(), getContext().getString(R.string.input_password_hint_str), Toast.LENGTH_SHORT).show();
            }
        });
        cancel.setOnClickListener(v -> dismiss());
    }
}
