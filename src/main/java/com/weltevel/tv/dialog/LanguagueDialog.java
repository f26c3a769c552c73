/*
 * Lists the app's selectable languages in a focusable vertical grid and applies the chosen one by
 * restarting the app. onCreate builds nine CommSwitchBean rows with types 0 to 8 and marks the row
 * whose type equals MultiLanguageUtil's current type as selected. Clicking a row dismisses the
 * dialog and stores the language through MultiLanguageUtil when an Activity context is reachable.
 * It then launches SplashActivity in a fresh task and ends the process. onKeyDown, with onSetFirst
 * and onSetLast, makes D-pad up and down wrap focus between the first and last rows.
 */
package com.weltevel.tv.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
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

import com.weltevel.baselib.languagelib.MultiLanguageUtil;
import com.weltevel.tv.AppContext;
import com.weltevel.tv.R;
import com.weltevel.tv.main.bean.CommSwitchBean;
import com.weltevel.tv.splash.SplashActivity;

import java.util.ArrayList;

public class LanguagueDialog extends Dialog {
    VerticalGridView ry_menu_item;
    /**
     * Rows in display order; its size sets the wrap-around target in onSetFirst and onSetLast.
     */
    ArrayList<CommSwitchBean> dataList = new ArrayList<>();
    ItemBridgeAdapter bridgeClassAdapter;

    public LanguagueDialog(Context context) {
        super(context, R.style.DialogScaleStyle);
    }

    public LanguagueDialog(Context context, int themeResId) {
        super(context, R.style.DialogScaleStyle);
    }

    protected LanguagueDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_switch_laguague_player);
        setCanceledOnTouchOutside(false);
        Window window = getWindow();
        window.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        // An alpha of 0.9 makes the whole window slightly translucent.
        layoutParams.alpha = 0.9f;
        window.setAttributes(layoutParams);
        ry_menu_item = (VerticalGridView) findViewById(R.id.ry_menu_item);

        ArrayObjectAdapter adapter = new ArrayObjectAdapter(new CommSwitchPresenter(new CommSwitchPresenter.OnItemClickListener() {
            @Override
            public void OnItemClick(CommSwitchBean item) {
                dismiss();
                // updateLanguage needs an Activity; when the resolved context is not one, the
                // language is left unchanged but the restart below still happens.
                Context activity = AppContext.getContextV7(getContext());
                if (activity instanceof Activity) {
                    MultiLanguageUtil.updateLanguage(activity, item.type);
                }
                Intent intent = new Intent(getContext(), SplashActivity.class);
                // NEW_TASK allows starting from a non-Activity context, and CLEAR_TASK drops the
                // existing activity stack, so the app comes back up from SplashActivity alone.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                getContext().startActivity(intent);
                android.os.Process.killProcess(android.os.Process.myPid());    //结束进程之前可以把你程序的注销或者退出代码放在这段代码之前
                System.exit(0);
            }
        }));
        bridgeClassAdapter = new ItemBridgeAdapter(adapter);
        ry_menu_item.setAdapter(bridgeClassAdapter);
        FocusHighlightHelper.setupHeaderItemFocusHighlight(bridgeClassAdapter);
        ry_menu_item.setFocusable(true);
        ry_menu_item.setFocusableInTouchMode(true);
        // Focus is requested for both D-pad and touch mode so the remote acts on the list as soon
        // as the dialog shows.
        ry_menu_item.requestFocus();
        ry_menu_item.requestFocusFromTouch();


        // Types 0 to 8 pair with the rows below; e.g. a stored type 2 marks only the language_zh_s
        // row as selected, and type 0 is the language_sys row.
        final int languageType = MultiLanguageUtil.getLanguageType();
        // Cleared first so that a repeated onCreate does not add a second set of nine rows.
        dataList.clear();
        dataList.add(new CommSwitchBean(0, getContext().getString(R.string.language_sys), languageType == 0));
        dataList.add(new CommSwitchBean(1, getContext().getString(R.string.language_english), languageType == 1));
        dataList.add(new CommSwitchBean(2, getContext().getString(R.string.language_zh_s), languageType == 2));
        dataList.add(new CommSwitchBean(3, getContext().getString(R.string.language_zh_t), languageType == 3));
        dataList.add(new CommSwitchBean(4, getContext().getString(R.string.language_ja), languageType == 4));
        dataList.add(new CommSwitchBean(5, getContext().getString(R.string.language_ko), languageType == 5));
        dataList.add(new CommSwitchBean(6, getContext().getString(R.string.language_ru), languageType == 6));
        dataList.add(new CommSwitchBean(7, getContext().getString(R.string.language_de), languageType == 7));
        dataList.add(new CommSwitchBean(8, getContext().getString(R.string.language_es), languageType == 8));
        adapter.addAll(0, dataList);

    }


    /**
     * 焦点在头部
     */
    public Boolean onSetFirst() {
        // With nine rows lastPostion is 8; pressing up on row 0 selects row 8 and returns true so
        // the key is consumed.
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
        // Mirror of onSetFirst: pressing down on row 8 selects row 0 and consumes the key.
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
        // Only a wrap consumes the key; every other press falls through so the grid moves focus
        // normally.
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
