/*
 * Non-focusable popup that shows one line of text, with a static helper that places it by an
 * anchor view using the main-menu dimensions.
 */
package com.weltevel.tv.main.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.widget.PopupWindowCompat;

import com.weltevel.tv.AppContext;
import com.weltevel.tv.R;

public class TxtPopupWindow extends PopupWindow {

    TextView tv_name;

    public TxtPopupWindow(Context context) {
        super(context);

        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setOutsideTouchable(false);
        // Because it is not focusable, showing it leaves key focus on the anchor button, so that
        // button's focus listener still gets the later focus loss.
        setFocusable(false);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // 填充布局
        View view = LayoutInflater.from(context).inflate(R.layout.layout_popup_txt, null, false);
        tv_name = (TextView) view.findViewById(R.id.tv_name);
        setContentView(view);
    }

    public void setTips(String tips) {
        // If the layout has no tv_name view, the text is silently skipped.
        if (tv_name != null) {
            tv_name.setText(tips);
        }
    }

    /***
     * 在锚点视图下方按菜单尺寸偏移显示
     * @param popupWindow
     * @param anchor
     */
    @SuppressLint("WrongConstant")
    public static void showUBAsDropDown(PopupWindow popupWindow, View anchor) {
        //计算偏移距离
        int flex = AppContext.getInstance().getResources().getDimensionPixelOffset(R.dimen.main_menu_width) / 2;
        // The popup moves left by the margin and up by half the menu width plus the margin, with
        // right gravity. For example, a width of 100 px and a margin of 10 give xoff -10 and yoff
        // -60.
        int margin = AppContext.getInstance().getResources().getDimensionPixelOffset(R.dimen.main_menu_margin);
        int xoff = -margin;
        int yoff = -(flex + margin);

        PopupWindowCompat.showAsDropDown(popupWindow, anchor, xoff, yoff, Gravity.RIGHT);
    }
}
