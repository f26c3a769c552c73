/*
 * Draws the selected grid item after all the others, and keeps the previously selected item when
 * focus returns.
 */
package com.weltevel.baselib.view.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 电视用 GridView：选中项最后绘制（放大时不被遮挡），重新获得焦点时保持上次选中的位置
 */
public class TvGridView extends GridView {

    public TvGridView(Context context) {
        this(context, null);
    }

    public TvGridView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.gridViewStyle);
    }

    public TvGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setChildrenDrawingOrderEnabled(true);
    }

    @Override
    protected int getChildDrawingOrder(int childCount, int i) {
        // The selection is an adapter position while drawing order uses child indexes, so it is
        // shifted by the first visible position: selected 7 with first visible 4 is child 3, and
        // with 5 children the order is 0,1,2,4,3.
        int selected = getSelectedItemPosition() - getFirstVisiblePosition();
        // With no selection the position is -1, which gives a negative index, so the normal order
        // is kept.
        if (selected < 0 || selected >= childCount) {
            return i;
        }
        // 选中项放到最后画，其余顺序不变
        if (i == childCount - 1) {
            return selected;
        }
        return i < selected ? i : i + 1;
    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        // 不按来源位置重新挑选，焦点回来时仍是上次选中的项
        super.onFocusChanged(gainFocus, direction, null);
    }
}
