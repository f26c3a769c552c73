/*
 * Turns item selection in a list or grid into two overridable hooks: VISIBLE or GONE for whether
 * the selection is in the first row, and a call when it reaches the last row. The base hooks do
 * nothing.
 */
package com.weltevel.tv.main.view;

import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

public class OnMoreScrollListener implements AdapterView.OnItemSelectedListener {
    /**
     * Set to 1 for non-grid lists, so there only position 0 counts as the first row; for a
     * GridView it is re-read on each selection.
     */
    private int numColumns = 1;

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        if (parent instanceof GridView) {
            numColumns = ((GridView) parent).getNumColumns();
        }

        parent.postDelayed(() -> {
            // With 4 columns, position 3 gives 4 > 4, which is false, so VISIBLE; position 4 gives
            // GONE. The check runs 150 ms later and reads numColumns at that moment.
            if (position + 1 > numColumns) {
                onFilterVisibility(View.GONE);
            } else {
                onFilterVisibility(View.VISIBLE);
            }
        }, 150L);
        try {
            // With 20 items and 4 columns, position 16 gives 20 >= 20, so the next page loads,
            // while position 15 does not.
            if (position + numColumns >= parent.getCount()) {
                onLoadNextPage(parent);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public void onFilterVisibility(int visibility) {

    }

    public void onLoadNextPage(View parent) {

    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }
}
