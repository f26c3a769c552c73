/*
 * Shows a horizontal picker of video quality options taken from SettingActivity.getVideoHdList(),
 * with the entry at the 1-based curHdIndex marked and focused. All setup happens in
 * setOnVideoHDListener, which also calls show(), so that one call both fills and displays the
 * dialog. Clicking an entry clears every selection flag, marks the clicked bean, refreshes the
 * grid, passes the bean to the listener and closes the dialog.
 */
package com.weltevel.tv.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.FocusHighlightHelper;
import androidx.leanback.widget.HorizontalGridView;
import androidx.leanback.widget.ItemBridgeAdapter;

import com.weltevel.tv.R;
import com.weltevel.tv.main.bean.CommSwitchBean;
import com.weltevel.tv.main.presenter.VideoMenuPresenter;
import com.weltevel.tv.set.SettingActivity;

import java.util.ArrayList;
import java.util.List;

public class VideoHDDialog extends Dialog {
    private int curHdIndex;
    private OnVideoHDListener mListener;
    private List<CommSwitchBean> videoHdList = new ArrayList<>();
    private HorizontalGridView ry_video_hd;
    private ArrayObjectAdapter gridVideoHdAdapter;
    private ItemBridgeAdapter bridgeVideoHdAdapter;

    public VideoHDDialog(Context context) {
        super(context, R.style.MyDialogStyle);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Touching outside the dialog does not close it.
        setCanceledOnTouchOutside(false);
    }

    /**
     * Each bean's type is its position plus one, so curHdIndex counts from 1: with three qualities
     * and curHdIndex 2, the second bean is marked and grid position 1 is selected. If curHdIndex
     * is outside 1..size, no bean is marked.
     */
    public void setOnVideoHDListener(Activity activity, int curHdIndex, OnVideoHDListener onVideoHDListener) {
        this.mListener = onVideoHDListener;
        this.curHdIndex = curHdIndex;
        try {
            View view = LayoutInflater.from(activity).inflate(R.layout.dialog_video_hd_player, null);
            ry_video_hd = view.findViewById(R.id.ry_video_hd);
            setContentView(view);

            gridVideoHdAdapter = new ArrayObjectAdapter(new VideoMenuPresenter(new VideoMenuPresenter.OnVideoMenuListener() {
                @Override
                public void OnItemClick(CommSwitchBean commSwitchBean) {

                    // The adapter holds the same bean objects as videoHdList, so clearing every
                    // flag and then setting the clicked one leaves exactly one selected row.
                    for (CommSwitchBean bean : videoHdList) {
                        bean.isSelect = false;
                    }

                    commSwitchBean.isSelect = true;


                    bridgeVideoHdAdapter.notifyDataSetChanged();

                    // The captured parameter is used here rather than the mListener field.
                    if (onVideoHDListener != null) {
                        onVideoHDListener.onItemHdClick(commSwitchBean);
                    }
                    dismiss();
                }

                @Override
                public int getItemId() {
                    return R.id.video_hd_item_id;
                }
            }));
            bridgeVideoHdAdapter = new ItemBridgeAdapter(gridVideoHdAdapter);
            ry_video_hd.setAdapter(bridgeVideoHdAdapter);
            FocusHighlightHelper.setupHeaderItemFocusHighlight(bridgeVideoHdAdapter);

            videoHdList.clear();
            for (int i = 0; i < SettingActivity.getVideoHdList().size(); i++) {
                videoHdList.add(new CommSwitchBean(i + 1, SettingActivity.getVideoHdList().get(i), (i + 1) == curHdIndex));
            }

            gridVideoHdAdapter.clear();
            gridVideoHdAdapter.addAll(0, videoHdList);

            // Converts the 1-based index to the grid's 0-based position.
            ry_video_hd.setSelectedPosition(curHdIndex - 1);

        } catch (Throwable e) {
            // Any failure while building views or items is only logged, and show() still runs
            // below.
            e.printStackTrace();
        }
        show();
    }

    public interface OnVideoHDListener {
        void onItemHdClick(CommSwitchBean commSwitchBean);
    }
}
