/*
 * Full-screen error dialog built on FullScreenDialog. Once created, it ignores the back key and
 * touches outside its content, so it stays up until code dismisses it.
 */
package com.weltevel.tv.dialog;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;

/**
 * 认证失败/通用错误弹窗（dialog_auth_fail、dialog_comm_error），全屏，内容由 DialogUtils 设置
 */
public class AuthFailDialog extends FullScreenDialog {

    public AuthFailDialog(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only the retry / exit buttons close it.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }
}
