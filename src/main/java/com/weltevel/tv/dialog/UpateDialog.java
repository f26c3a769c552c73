/*
 * A separate type for update prompts; all of its window setup comes from CommDialog.
 */
package com.weltevel.tv.dialog;

import android.content.Context;

import androidx.annotation.NonNull;

/**
 * 版本更新弹窗：与通用弹窗一样居中透明，内容（dialog_update_version）和是否可取消由 UpdateUtils 设置
 */
public class UpateDialog extends CommDialog {

    public UpateDialog(@NonNull Context context) {
        super(context);
    }
}
