/*
 * Lets the user choose how long a video recording lasts from seven fixed durations in seconds,
 * stored in MMKV under "V2_VIDEO_RECORD_TIME_KEY" with 60 as the default. onCreate builds the
 * rows, marks the one equal to the stored value, gives the grid focus and scrolls to the marked
 * row. Choosing a row closes the dialog and stores that row's seconds. getVideoRecordTimeStr turns
 * the stored value into the same label outside the dialog. onKeyDown uses onSetFirst and onSetLast
 * so D-pad up and down wrap between the first and last rows.
 */
package com.weltevel.tv.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.FocusHighlightHelper;
import androidx.leanback.widget.ItemBridgeAdapter;
import androidx.leanback.widget.VerticalGridView;

import com.weltevel.tv.AppContext;
import com.weltevel.tv.R;
import com.weltevel.tv.main.bean.CommSwitchBean;
import com.weltevel.tv.utils.MMKVUtil;

import java.util.ArrayList;

/**
 * 视频录制时长
 */
public class VideoRecordTimeDialog extends Dialog {

    VerticalGridView ry_menu_item;
    ArrayList<CommSwitchBean> dataList = new ArrayList<>();
    ItemBridgeAdapter bridgeClassAdapter;

    public VideoRecordTimeDialog(@NonNull Context context) {
        super(context, R.style.DialogScaleStyle);
    }

    /**
     * DialogScaleStyle is applied whatever themeResId is passed.
     */
    public VideoRecordTimeDialog(@NonNull Context context, int themeResId) {
        super(context, R.style.DialogScaleStyle);
    }

    /**
     * This constructor passes no style, so the platform default dialog theme is used.
     */
    protected VideoRecordTimeDialog(@NonNull Context context, boolean cancelable, @Nullable OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_video_record_player);
        setCanceledOnTouchOutside(false);
        Window dialogWindow = getWindow();
        dialogWindow.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // An alpha of 0.9 makes the whole dialog window slightly see-through.
        lp.alpha = 0.9f;
        dialogWindow.setAttributes(lp);

        ry_menu_item = findViewById(R.id.ry_menu_item);

        ArrayObjectAdapter mTimeAdapter = new ArrayObjectAdapter(new CommSwitchPresenter(new CommSwitchPresenter.OnItemClickListener() {
            @Override
            public void OnItemClick(CommSwitchBean bean) {

                dismiss();

                // bean.type holds the duration in seconds, for example 120 for the "2" plus
                // minutes row. The next time the dialog opens, it reads this value to decide which
                // row is marked.
                MMKVUtil.setValue("V2_VIDEO_RECORD_TIME_KEY", bean.type);
            }
        }));

        bridgeClassAdapter = new ItemBridgeAdapter(mTimeAdapter);
        ry_menu_item.setAdapter(bridgeClassAdapter);
        FocusHighlightHelper.setupHeaderItemFocusHighlight(bridgeClassAdapter);

        // The default of 60 matches the one-minute row, so at least one row is marked when nothing
        // has been stored yet.
        int recordSeconds = (int) MMKVUtil.getValue("V2_VIDEO_RECORD_TIME_KEY", 60);

        // Each row's type is its length in seconds, and its label joins a number with the unit
        // string, for example 300 becomes "5" followed by minutes_str. isSelect is true only for
        // the row whose seconds equal the stored value.
        dataList.add(new CommSwitchBean(0, String.format("%s%s", 0, getContext().getString(R.string.seconds_str)), recordSeconds == 0));
        dataList.add(new CommSwitchBean(15, String.format("%s%s", 15, getContext().getString(R.string.seconds_str)), 15 == recordSeconds));
        dataList.add(new CommSwitchBean(30, String.format("%s%s", 30, getContext().getString(R.string.seconds_str)), 30 == recordSeconds));
        dataList.add(new CommSwitchBean(60, String.format("%s%s", 1, getContext().getString(R.string.minutes_str)), 60 == recordSeconds));
        dataList.add(new CommSwitchBean(120, String.format("%s%s", 2, getContext().getString(R.string.minutes_str)), 120 == recordSeconds));
        dataList.add(new CommSwitchBean(300, String.format("%s%s", 5, getContext().getString(R.string.minutes_str)), 300 == recordSeconds));
        dataList.add(new CommSwitchBean(600, String.format("%s%s", 10, getContext().getString(R.string.minutes_str)), 600 == recordSeconds));

        mTimeAdapter.addAll(0, dataList);

        ry_menu_item.setFocusable(true);
        ry_menu_item.setFocusableInTouchMode(true);//才能点击
        // Focus is requested in both normal and touch mode, so D-pad keys reach the grid as soon
        // as the dialog shows.
        ry_menu_item.requestFocus();
        ry_menu_item.requestFocusFromTouch();

        // If the stored value matches no entry, selectPosition stays 0 and the list scrolls to the
        // first row.
        int selectPosition = 0;
        for (int i = 0; i < dataList.size(); i++) {
            if (dataList.get(i).isSelect) {
                selectPosition = i;
                break;
            }
        }
        ry_menu_item.scrollToPosition(selectPosition);

    }

    /**
     * Builds the same label that the dialog shows for the stored value. A stored value that
     * matches no case keeps the one-minute label, for example 45 shows as "1" plus minutes_str.
     */
    public static String getVideoRecordTimeStr() {
        String videoRecordTime = String.format("%s%s", 1, AppContext.getInstance().getString(R.string.minutes_str));
        int recordSeconds = (int) MMKVUtil.getValue("V2_VIDEO_RECORD_TIME_KEY", 60);
        switch (recordSeconds) {
            case 600:
                videoRecordTime = String.format("%s%s", 10, AppContext.getInstance().getString(R.string.minutes_str));
                break;
            case 300:
                videoRecordTime = String.format("%s%s", 5, AppContext.getInstance().getString(R.string.minutes_str));
                break;
            case 120:
                videoRecordTime = String.format("%s%s", 2, AppContext.getInstance().getString(R.string.minutes_str));
                break;
            case 60:
                videoRecordTime = String.format("%s%s", 1, AppContext.getInstance().getString(R.string.minutes_str));
                break;
            case 30:
                videoRecordTime = String.format("%s%s", 30, AppContext.getInstance().getString(R.string.seconds_str));
                break;
            case 15:
                videoRecordTime = String.format("%s%s", 15, AppContext.getInstance().getString(R.string.seconds_str));
                break;
            case 0:
                videoRecordTime = String.format("%s%s", 0, AppContext.getInstance().getString(R.string.seconds_str));
                break;
        }
        return videoRecordTime;
    }

    /**
     * When the first row is selected, D-pad up moves the selection to the last row (index 6 for
     * seven rows) and returns true so the key is consumed. On any other row it returns false, so
     * normal focus movement goes up.
     */
    public Boolean onSetFirst() {
        int lastIndex = dataList.size() - 1;
        if (ry_menu_item.getSelectedPosition() == 0) {
            ry_menu_item.setSelectedPosition(lastIndex);
            return true;
        }
        return false;
    }

    /**
     * The mirror of onSetFirst: D-pad down on the last row moves the selection back to row 0.
     */
    public Boolean onSetLast() {
        int lastIndex = dataList.size() - 1;
        if (ry_menu_item.getSelectedPosition() == lastIndex) {
            ry_menu_item.setSelectedPosition(0);
            return true;
        }
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_UP:
                if (onSetFirst())
                    return true;
                break;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                if (onSetLast())
                    return true;
                break;

        }

        // Keys that are not wrapped, and up or down away from the edges, go to the default Dialog
        // handling, which includes back to close.
        return super.onKeyDown(keyCode, event);
    }
}
