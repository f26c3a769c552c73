/*
 * A RecyclerView subclass that adds no behaviour of its own; its three constructors pass straight
 * to RecyclerView, so it can be inflated from layouts or built in code.
 */
package com.open.androidtvwidget.leanback.recycle;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

/**
 * 电视用 RecyclerView（lb_content_view 中的 menu_content）
 */
public class RecyclerViewTV extends RecyclerView {

    public RecyclerViewTV(Context context) {
        super(context);
    }

    public RecyclerViewTV(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public RecyclerViewTV(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
