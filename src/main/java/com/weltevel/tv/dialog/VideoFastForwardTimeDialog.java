/*
 * Offers a choice of five durations and stores the picked one, in milliseconds, under
 * VIDEO_FAST_FORWARD_TIME_KEY. getVideoFastForwardList builds the rows from the stored value, and
 * onCreate shows them and scrolls to the selected one. A click saves the row's type and closes the
 * dialog. The static getters let other code read the stored duration as an int or as a display
 * label without opening the dialog. D-pad up and down wrap between the first and last rows, as in
 * LanguagueDialog.
 */
package com.weltevel.tv.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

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
 * @Desc: 视频快进快退 时间设置 默认30s
 */
public class VideoFastForwardTimeDialog extends Dialog {
    /**
     * Key shared by the click handler and all three static getters.
     */
    public static final String VIDEO_FAST_FORWARD_TIME_KEY = "VIDEO_FAST_FORWARD_TIME_KEY";
    /**
     * 30000 ms is used whenever nothing is stored yet; it equals the 30-second row, so that row
     * starts selected.
     */
    public static final int VIDEO_FAST_FORWARD_DEFAULT_TIME = 30 * 1000;//30s

    private VerticalGridView ry_menu_item;
    private ItemBridgeAdapter bridgeClassAdapter;
    /**
     * Rows in display order; its size sets the wrap-around target for the D-pad handlers.
     */
    private ArrayList<CommSwitchBean> dataList = new ArrayList<>();

    public VideoFastForwardTimeDialog(Context context) {
        super(context, R.style.DialogScaleStyle);
    }

    public VideoFastForwardTimeDialog(Context context, int themeResId) {
        super(context, R.style.DialogScaleStyle);
    }

    protected VideoFastForwardTimeDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_video_fast_forward_time_player);
        setCanceledOnTouchOutside(false);
        Window window = getWindow();
        window.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        layoutParams.alpha = 0.9f;
        window.setAttributes(layoutParams);
        ry_menu_item = (VerticalGridView) findViewById(R.id.ry_menu_item);

        ArrayObjectAdapter adapter = new ArrayObjectAdapter(new CommSwitchPresenter(new CommSwitchPresenter.OnItemClickListener() {
            @Override
            public void OnItemClick(CommSwitchBean item) {
                dismiss();
                // item.type holds the duration in milliseconds, e.g. 5000 for the 5-second row.
                MMKVUtil.setValue(VIDEO_FAST_FORWARD_TIME_KEY, item.type);
            }
        }));
        bridgeClassAdapter = new ItemBridgeAdapter(adapter);
        ry_menu_item.setAdapter(bridgeClassAdapter);
        FocusHighlightHelper.setupHeaderItemFocusHighlight(bridgeClassAdapter);

        dataList.clear();
        // Built from the stored value, so only the row whose milliseconds equal it, if any, is
        // marked selected.
        dataList.addAll(getVideoFastForwardList());
        adapter.addAll(0, dataList);

        ry_menu_item.setFocusable(true);
        ry_menu_item.setFocusableInTouchMode(true);
        ry_menu_item.requestFocus();
        ry_menu_item.requestFocusFromTouch();

        // Starts at 0 so that, when no row matches the stored time, the list stays at the top.
        int selectPosition = 0;
        for (int i = 0; i < dataList.size(); i++) {
            CommSwitchBean bean = dataList.get(i);
            if (bean.isSelect) {
                selectPosition = i;
                break;
            }
        }
        ry_menu_item.scrollToPosition(selectPosition);
    }

    /**
     * 获取快进时间选项列表
     *
     * @return 可选的快进时间
     */
    public static ArrayList<CommSwitchBean> getVideoFastForwardList() {
        // Read once and compared with each option's milliseconds below.
        int time = (int) MMKVUtil.getValue(VIDEO_FAST_FORWARD_TIME_KEY, VIDEO_FAST_FORWARD_DEFAULT_TIME);
        ArrayList<CommSwitchBean> dataList = new ArrayList();
        int time1 = 1;
        String timeStr1 = String.format("%s %s", time1, AppContext.getInstance().getString(R.string.seconds_str));
        // Each row's type is its seconds times 1000, e.g. 5 becomes 5000, and the row is selected
        // only when that equals the stored time.
        dataList.add(new CommSwitchBean(time1 * 1000, timeStr1, time1 * 1000 == time));

        int time2 = 5;
        String timeStr2 = String.format("%s %s", time2, AppContext.getInstance().getString(R.string.seconds_str));
        dataList.add(new CommSwitchBean(time2 * 1000, timeStr2, time2 * 1000 == time));

        int time3 = 10;
        String timeStr3 = String.format("%s %s", time3, AppContext.getInstance().getString(R.string.seconds_str));
        dataList.add(new CommSwitchBean(time3 * 1000, timeStr3, time3 * 1000 == time));

        int time4 = 30;
        String timeStr4 = String.format("%s %s", time4, AppContext.getInstance().getString(R.string.seconds_str));
        dataList.add(new CommSwitchBean(time4 * 1000, timeStr4, time4 * 1000 == time));

        // Reuses time1 with the minutes label, giving a one-minute row worth 60000 ms.
        String timeStr5 = String.format("%s %s", time1, AppContext.getInstance().getString(R.string.minutes_str));
        dataList.add(new CommSwitchBean(time1 * 60 * 1000, timeStr5, time1 * 60 * 1000 == time));
        return dataList;
    }


    /**
     * Maps the stored milliseconds to a label for the five listed options; any other value yields
     * the 1-second label set before the switch.
     */
    public static String getVideoFastForwardTimeStr() {
        int time1 = 1;
        String timeStr = String.format("%s %s", time1, AppContext.getInstance().getString(R.string.seconds_str));
        int time = (int) MMKVUtil.getValue(VIDEO_FAST_FORWARD_TIME_KEY, VIDEO_FAST_FORWARD_DEFAULT_TIME);
        switch (time) {
            case 1000:
                timeStr = String.format("%s %s", 1, AppContext.getInstance().getString(R.string.seconds_str));
                break;
            case 5000:
                timeStr = String.format("%s %s", 5, AppContext.getInstance().getString(R.string.seconds_str));
                break;
            case 10000:
                timeStr = String.format("%s %s", 10, AppContext.getInstance().getString(R.string.seconds_str));
                break;
            case 30000:
                timeStr = String.format("%s %s", 30, AppContext.getInstance().getString(R.string.seconds_str));
                break;
            case 60000:
                timeStr = String.format("%s %s", 1, AppContext.getInstance().getString(R.string.minutes_str));
                break;
            default:
                break;
        }
        return timeStr;
    }

    public static int getVideoFastForwardTime() {
        try {
            // Any failure in the read or the int cast returns the 30-second default instead of
            // throwing.
            return (int) MMKVUtil.getValue(VIDEO_FAST_FORWARD_TIME_KEY, VIDEO_FAST_FORWARD_DEFAULT_TIME);
        } catch (Throwable e) {
            e.printStackTrace();
            return VIDEO_FAST_FORWARD_DEFAULT_TIME;
        }
    }


    /**
     * 焦点在头部
     */
    public Boolean onSetFirst() {
        // With five rows lastPostion is 4; pressing up on row 0 selects row 4 and consumes the
        // key.
        int lastPostion = dataList.size() - 1;
        if (ry_menu_item.getSelectedPosition() == 0) {
            //如果焦点在第一行第一个，则切换成焦点在最后一行最后一个
            ry_menu_item.setSelectedPosition(lastPostion);
            return true;
        }
        return false;
    }

    /**
     * 焦点在尾部
     */
    public Boolean onSetLast() {
        // Pressing down on row 4 selects row 0 and consumes the key.
        int lastPostion = dataList.size() - 1;
        if (ry_menu_item.getSelectedPosition() == lastPostion) {
            //如果焦点在最后一行最后一个，则切换成焦点在第一行第一个
            ry_menu_item.setSelectedPosition(0);
            return true;
        }
        return false;
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Other keys, and up or down away from the ends, go to the default handling so the grid
        // moves normally.
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_UP:
                if (onSetFirst()) {
                    return true;
                }
                break;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                if (onSetLast()) {
                    return true;
                }
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

}
