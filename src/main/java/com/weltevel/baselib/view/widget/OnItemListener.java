/*
 * Callback contract a widget uses to report a child view's click or selection by its position.
 */
package com.weltevel.baselib.view.widget;

import android.view.View;
import android.view.ViewGroup;

public interface OnItemListener {
    void onItemClick(ViewGroup parent, View itemView, int position);
    void onItemSelected(ViewGroup parent, View itemView, int position);
}
