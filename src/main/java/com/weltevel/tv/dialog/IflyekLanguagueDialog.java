/*
 * Lets the user pick the speech-recognition language from five rows, types 0 to 4, in a Leanback
 * VerticalGridView drawn by CommSwitchPresenter. The row matching IflytekUtils' stored type is
 * checked and scrolled into view. A click closes the dialog and stores the new type. Up on the
 * first row and down on the last row wrap around through onKeyDown, which uses onSetFirst and
 * onSetLast.
 */
package com.weltevel.tv.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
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

import com.weltevel.tv.R;
import com.weltevel.tv.iflytek.IflytekUtils;
import com.weltevel.tv.main.bean.CommSwitchBean;

import java.util.ArrayList;

public class IflyekLanguagueDialog extends Dialog {

    public IflyekLanguagueDialog(@NonNull Context context) {
        super(context, R.style.DialogScaleStyle);
    }

    public IflyekLanguagueDialog(@NonNull Context context, int themeResId) {
        super(context, R.style.DialogScaleStyle);
    }

    protected IflyekLanguagueDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    VerticalGridView ry_menu_item;
    ItemBridgeAdapter bridgeClassAdapter;
    /**
     * Rebuilt in onCreate; onSetFirst and onSetLast use its size as the row count, so it must
     * match the rows given to the adapter.
     */
    ArrayList<CommSwitchBean> dataList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_switch_laguague_player);
        setCanceledOnTouchOutside(false);

        Window window = getWindow();
        window.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // An alpha of 0.9 makes the whole window slightly translucent.
        params.alpha = 0.9f;
        window.setAttributes(params);

        ry_menu_item = findViewById(R.id.ry_menu_item);
        ArrayObjectAdapter arrayObjectAdapter = new ArrayObjectAdapter(new CommSwitchPresenter(new CommSwitchPresenter.OnItemClickListener() {
            @Override
            public void OnItemClick(CommSwitchBean bean) {
                // The dialog closes first; then the language is applied and the chosen type is
                // stored, so the next opening checks this row.
                dismiss();
                IflytekUtils.setLanguage(bean.type);
                IflytekUtils.setIflyteLanguageType(bean.type);
            }
        }));
        bridgeClassAdapter = new ItemBridgeAdapter(arrayObjectAdapter);
        ry_menu_item.setAdapter(bridgeClassAdapter);
        // 设置Item获取Focus后的高亮效果
        FocusHighlightHelper.setupHeaderItemFocusHighlight(bridgeClassAdapter);

        int iflyteLanguageType = IflytekUtils.getIflyteLanguageType();


        dataList.clear();
        // Each type equals its row index. A stored type of 2, for example, checks only the
        // Cantonese row, and the later scroll goes to position 2.
        dataList.add(new CommSwitchBean(0, getContext().getString(R.string.language_mandarin), iflyteLanguageType == 0));
        dataList.add(new CommSwitchBean(1, getContext().getString(R.string.language_hokkien), iflyteLanguageType == 1));
        dataList.add(new CommSwitchBean(2, getContext().getString(R.string.language_cantonese), iflyteLanguageType == 2));
        dataList.add(new CommSwitchBean(3, getContext().getString(R.string.language_english), iflyteLanguageType == 3));
        dataList.add(new CommSwitchBean(4, getContext().getString(R.string.language_ja), iflyteLanguageType == 4));

        arrayObjectAdapter.addAll(0, dataList);

        ry_menu_item.setFocusable(true);
        ry_menu_item.setFocusableInTouchMode(true);
        ry_menu_item.requestFocus();
        ry_menu_item.requestFocusFromTouch();
        // Posted so the scroll runs after the grid has laid out its rows.
        ry_menu_item.post(() -> {
            ry_menu_item.scrollToPosition(iflyteLanguageType);
        });

    }

    /**
     * Wraps up-navigation: on row 0 it selects the last row (4 of five rows) and returns true so
     * the key counts as handled; on any other row it returns false.
     */
    public Boolean onSetFirst() {

        int lastIndex = dataList.size() - 1;
        // 获取当前选中的item索引
        int currentPosition = ry_menu_item.getSelectedPosition();
        if (currentPosition == 0) {
            // 将当前选中的item设置为列表的最后一个
            ry_menu_item.setSelectedPosition(lastIndex);
            return true;

        }
        return false;
    }

    /**
     * The mirror of onSetFirst: on the last row it selects row 0 and returns true; on any other
     * row it returns false.
     */
    public Boolean onSetLast() {
        int lastIndex = dataList.size() - 1;

        // 获取当前选中的位置
        int currentPosition = ry_menu_item.getSelectedPosition();

        if (currentPosition == lastIndex) {
            ry_menu_item.setSelectedPosition(0);
            return true;

        }
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, @NonNull KeyEvent event) {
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

            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }
}
