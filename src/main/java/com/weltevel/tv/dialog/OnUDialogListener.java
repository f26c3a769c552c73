/*
 * Callback pair through which a dialog reports a left-button click or a cancel, passing itself.
 */
package com.weltevel.tv.dialog;

import android.app.Dialog;

public interface OnUDialogListener {

    public void onLeftClick(Dialog dialog);

    public void onCancel(Dialog dialog);
}
