/*
 * Two small view helpers: one gives a view focus in both key and touch mode, the other shows a
 * long toast with a custom layout near the top of the screen.
 */
package com.weltevel.tv.utils;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.weltevel.tv.R;

public class ViewUtils {

    /**
     * 设置view获取焦点
     */
    public static void setViewFocusable(View v){
        // Making the view focusable in touch mode first lets both focus requests succeed even
        // while the device is in touch mode.
        v.setFocusable(true);
        v.setFocusableInTouchMode(true);
        v.requestFocus();
        v.requestFocusFromTouch();
    }

    /**
     * 自定义顶部toast
     */
    public static void showTopToast(Context context, String msg) {

        View toastRoot = LayoutInflater.from(context).inflate(R.layout.view_toast_custom, null);
        ((TextView) toastRoot.findViewById(R.id.tvToast)).setText(msg);

        Toast toast = new Toast(context);

        // Centred horizontally at the top of the screen, with the y offset of 50 in pixels.
        toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 50);

        toast.setDuration(Toast.LENGTH_LONG);

        toast.setView(toastRoot);

        toast.show();
    }

}
