/*
 * Computes a child drawing order that paints one chosen child last in its ViewGroup, while the
 * children's real order stays the same.
 */
package com.open.androidtvwidget.view;

import android.view.View;
import android.view.ViewGroup;

/**
 * 让某个子控件最后绘制（显示在最上层），不改变子控件顺序，焦点顺序因此不受影响
 */
public class WidgetTvViewBring {

    private int position = -1;

    /**
     * vg 需要自己调用 setChildrenDrawingOrderEnabled(true)，并在 getChildDrawingOrder 中转到这里
     */
    public WidgetTvViewBring(ViewGroup vg) {
    }

    public void bringChildToFront(ViewGroup vg, View child) {
        position = vg.indexOfChild(child);
        if (position != -1) {
            vg.postInvalidate();
        }
    }

    /**
     * With 5 children and position 1, i from 0 to 4 maps to 0, 2, 3, 4, 1, so child 1 is drawn
     * last.
     */
    public int getChildDrawingOrder(int childCount, int i) {
        if (position < 0 || position >= childCount) {
            return i;
        }
        if (i == childCount - 1) {
            return position;
        }
        return i < position ? i : i + 1;
    }
}
