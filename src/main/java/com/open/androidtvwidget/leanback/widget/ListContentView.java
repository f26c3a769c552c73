/*
 * Inflates a layout into this vertical LinearLayout and hands out the RecyclerViewTV found in it,
 * so callers set its layout manager here or reach it through the getter. This view takes focus
 * only when no descendant wants it, and clipping is off so content drawn past the bounds stays
 * visible.
 */
package com.open.androidtvwidget.leanback.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.open.androidtvwidget.leanback.recycle.RecyclerViewTV;
import com.ubdata.uvod.R;

public class ListContentView extends LinearLayout {

    private RecyclerViewTV mRecyclerViewTV;

    public ListContentView(Context context) {
        this(context, null);
    }

    public ListContentView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ListContentView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflating with this as the root attaches the layout's views to this view, so the
        // returned view is this view and findViewById searches its own tree.
        View view = inflater.inflate(R.layout.lb_content_view, this);
        mRecyclerViewTV = view.findViewById(R.id.menu_content);
        this.setOrientation(LinearLayout.VERTICAL);
        this.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
        this.setClipChildren(false);
        this.setClipToPadding(false);
    }

    public void setLayoutManager(LinearLayoutManager layout) {
        mRecyclerViewTV.setLayoutManager(layout);
    }

    public RecyclerViewTV getRecyclerViewTV() {
        return mRecyclerViewTV;
    }
}
