/*
 * Lets the user choose between the system player and the Exo2 player for GSYVideoPlayer, and
 * commits the choice only on confirm. Two rows, types 0 and 1, are built, and each is marked
 * selected by checking which manager PlayerFactory currently returns. Clicking a row moves the
 * single selection flag in dataList and refreshes the list. Confirm releases all videos, installs
 * the manager for the selected type and stores 0 or 1 under "PlayerType", while cancel discards
 * the pending choice.
 */
package com.weltevel.tv.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.FocusHighlightHelper;
import androidx.leanback.widget.ItemBridgeAdapter;
import androidx.leanback.widget.VerticalGridView;

import com.weltevel.tv.R;
import com.weltevel.tv.main.bean.CommSwitchBean;
import com.weltevel.tv.utils.MMKVUtil;
import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.player.PlayerFactory;
import com.shuyu.gsyvideoplayer.player.SystemPlayerManager;

import java.util.ArrayList;

import tv.danmaku.ijk.media.exo2.Exo2PlayerManager;

public class SwitchVideoPlayerDialog extends Dialog {

    /**
     * Kept as a field so the row-click listener, built before this is assigned, reads it at click
     * time to refresh the list.
     */
    ItemBridgeAdapter bridgeClassAdapter;
    /**
     * Shared by both handlers: row clicks flip isSelect here, and confirm applies the first row
     * still marked selected.
     */
    ArrayList<CommSwitchBean> dataList = new ArrayList<>();

    public SwitchVideoPlayerDialog(Context context) {
        super(context, R.style.DialogScaleStyle);
    }

    public SwitchVideoPlayerDialog(Context context, int themeResId) {
        super(context, R.style.DialogScaleStyle);
    }

    protected SwitchVideoPlayerDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_switch_video_player);
        setCanceledOnTouchOutside(false);
        Window window = getWindow();
        window.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        layoutParams.alpha = 0.9f;
        window.setAttributes(layoutParams);
        VerticalGridView ry_menu_item = (VerticalGridView) findViewById(R.id.ry_menu_item);

        ArrayObjectAdapter adapter = new ArrayObjectAdapter(new CommSwitchPresenter(new CommSwitchPresenter.OnItemClickListener() {
            @Override
            public void OnItemClick(CommSwitchBean item) {
                // Clearing every flag before setting the clicked one leaves exactly one row
                // selected after any click.
                for (CommSwitchBean data : dataList) {
                    data.isSelect = false;
                }
                item.isSelect = true;
                // Rebinds all rows so each one is redrawn with its new isSelect value.
                bridgeClassAdapter.notifyDataSetChanged();
            }
        }));
        bridgeClassAdapter = new ItemBridgeAdapter(adapter);
        ry_menu_item.setAdapter(bridgeClassAdapter);
        FocusHighlightHelper.setupHeaderItemFocusHighlight(bridgeClassAdapter);
        ry_menu_item.setFocusable(true);
        ry_menu_item.setFocusableInTouchMode(true);
        ry_menu_item.requestFocus();
        ry_menu_item.requestFocusFromTouch();

        dataList.clear();
        // If the current manager is neither class, no row starts selected, and confirm without a
        // click then changes nothing but playback.
        dataList.add(new CommSwitchBean(0, getContext().getString(R.string.sys_player_str), PlayerFactory.getPlayManager() instanceof SystemPlayerManager));
        dataList.add(new CommSwitchBean(1, getContext().getString(R.string.exo_player_str), PlayerFactory.getPlayManager() instanceof Exo2PlayerManager));
        adapter.addAll(0, dataList);

        findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        findViewById(R.id.tv_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // Runs even when no row is selected, so confirm always stops current playback.
                GSYVideoManager.releaseAllVideos();
                CommSwitchBean selectConfig = null;
                for (CommSwitchBean data : dataList) {
                    if (data.isSelect) {
                        selectConfig = data;
                        break;
                    }
                }
                if (selectConfig != null) {
                    // Type 0 maps to the system player; any other type, which here can only be row
                    // 1, maps to Exo2.
                    if (selectConfig.type == 0) {
                        PlayerFactory.setPlayManager(SystemPlayerManager.class);
                        // The runtime switch and the stored PlayerType are updated together, 0 for
                        // system and 1 for Exo2.
                        MMKVUtil.setValue("PlayerType", 0);
                    } else {
                        PlayerFactory.setPlayManager(Exo2PlayerManager.class);
                        MMKVUtil.setValue("PlayerType", 1);
                    }
                }
            }
        });

    }

}
