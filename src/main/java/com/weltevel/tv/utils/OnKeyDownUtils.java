/*
 * Moves D-pad focus between the filter rows and the video grid on the filter screen. It finds the
 * focused view, lets the grid handle up moves below its first row, and otherwise hands the focused
 * id to VideoFilterLayout. Only up and down are handled; returning false lets normal focus search
 * run.
 */
package com.weltevel.tv.utils;

import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;

import com.weltevel.tv.R;
import com.weltevel.tv.view.VideoFilterLayout;

public class OnKeyDownUtils {

    /**
     * 筛选页上下键：在筛选栏各行和视频列表之间移动焦点。返回 true 表示已处理
     */
    public static boolean onFilterKeyDown(int keyCode, View decorView, VideoFilterLayout videoFilter, GridView gridView) {
        // Searching from the decor view finds focus anywhere in the window. With nothing focused,
        // the key is left to the system.
        View focusView = decorView.findFocus();
        if (focusView == null) {
            return false;
        }
        int focusId = focusView.getId();
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_UP:
                // 列表只有在第一行时向上回到筛选栏
                if (focusId == R.id.ry_video && gridView.getSelectedItemPosition() >= gridView.getNumColumns()) {
                    return false;
                }
                return videoFilter.setUpFocusable(focusId);
            case KeyEvent.KEYCODE_DPAD_DOWN:
                return videoFilter.setDownFocusable(focusId, gridView);
        }
        return false;
    }
}
