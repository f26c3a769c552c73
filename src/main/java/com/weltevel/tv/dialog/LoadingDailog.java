/*
 * Loading dialog with a spinner and a message, put together by its Builder. The builder holds the
 * message and the two cancel flags. create inflates dialog_loading, fills tv_loading_msg and
 * applies the flags in a fixed order. Both flags default to true, so without setters the dialog
 * closes on back and on an outside touch. create does not show the dialog; the caller calls show.
 */
package com.weltevel.tv.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.weltevel.tv.R;

/**
 * 加载中弹窗（转圈 + 文字），由 Builder 创建
 */
public class LoadingDailog extends CommDialog {

    public LoadingDailog(@NonNull Context context) {
        super(context);
    }

    public static class Builder {
        private final Context context;
        private String message;
        private boolean isCancelable = true;
        private boolean isCancelOutside = true;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setCancelable(boolean isCancelable) {
            this.isCancelable = isCancelable;
            return this;
        }

        public Builder setCancelOutside(boolean isCancelOutside) {
            this.isCancelOutside = isCancelOutside;
            return this;
        }

        public LoadingDailog create() {
            // Inflated with no parent, so the size attributes on the layout's root are dropped and
            // CommDialog's wrap-content window decides the size.
            View view = LayoutInflater.from(context).inflate(R.layout.dialog_loading, null);
            TextView tvMsg = view.findViewById(R.id.tv_loading_msg);
            // A null message leaves the text empty.
            tvMsg.setText(message);
            LoadingDailog loadingDailog = new LoadingDailog(context);
            loadingDailog.setContentView(view);
            // Touch-outside first: setCanceledOnTouchOutside(true) would turn cancelable back on.
            loadingDailog.setCanceledOnTouchOutside(isCancelOutside);
            loadingDailog.setCancelable(isCancelable);
            return loadingDailog;
        }
    }
}
