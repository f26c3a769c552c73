/*
 * Runs the home screen. It builds the main layout from the stored APP_ENABLE_KEY flag, loads the
 * saved config on an IO task to fill the layout and a notice marquee, and loads the category and
 * filter lists unless they are already loaded. The F11 or voice-assist key starts voice input
 * through the base class. Recognized text opens a search in the "ALL" category. onDestroy clears
 * the static list caches, stops the P2P engine and shuts down voice input when it is enabled.
 */
package com.weltevel.tv.main;

import android.app.Dialog;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.cdnbye.sdk.P2pEngine;
import com.weltevel.baselib.abs.AbsFragmentActivity;
import com.weltevel.baselib.abs.AbsThreadListener;
import com.weltevel.baselib.json.JSON;
import com.weltevel.baselib.view.MarqueeView;
import com.weltevel.tv.R;
import com.weltevel.tv.api.FilterListApiUtils;
import com.weltevel.tv.api.VideoListApiUtils;
import com.weltevel.tv.api.VideoRecommendListApiUtils;
import com.weltevel.tv.api.bean.BaseResultBean;
import com.weltevel.tv.api.bean.LoginInfoBean;
import com.weltevel.tv.dialog.DialogUtils;
import com.weltevel.tv.dialog.ExitDialog;
import com.weltevel.tv.dialog.OnUDialogListener;
import com.weltevel.tv.iflytek.IflytekUtils;
import com.weltevel.tv.main.view.MainViewLayout;
import com.weltevel.tv.utils.MMKVUtil;
import com.weltevel.tv.utils.SystemPropertiesProxy;
import com.weltevel.tv.view.IflytekRecognizerVolumeLayout;

import java.util.ArrayList;

public class MainActivity extends AbsFragmentActivity {
    IflytekRecognizerVolumeLayout ifly_re_layout;
    MainViewLayout main_view_layout;

    private int app_enable = 0;

    MarqueeView mMarqueeView = null;
    ArrayList messages = new ArrayList();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // When nothing has been stored, 1 is used.
        app_enable = (int) MMKVUtil.getValue("APP_ENABLE_KEY", 1);

        main_view_layout = findViewById(R.id.main_view_layout);
        main_view_layout.setMainPhoneView(app_enable);

        ifly_re_layout = findViewById(R.id.ifly_re_layout);
        mMarqueeView = findViewById(R.id.marqueeView);
        mMarqueeView.setVisibility(View.GONE);
        // Both loads start their own IO tasks, so their results may arrive in either order.
        initConfigInfoBean();
        initCategoryList();

        if (IflytekUtils.isIflytekEnable()) {
            SystemPropertiesProxy.enableUBVoice();
        }
    }

    private void initConfigInfoBean() {
        onRxLifeIOTask(new AbsThreadListener<LoginInfoBean>() {
            @Override
            public LoginInfoBean run() {

                // The stored config is a BaseResultBean whose resultContent is itself a JSON
                // string, so it is parsed twice to reach LoginInfoBean. Neither parse is inside
                // the try below.
                String loginCofing = (String) MMKVUtil.getValue("CONFIG_INFO_DATA_KEY", "");

                BaseResultBean resultBean = JSON.parseObject(loginCofing, BaseResultBean.class);

                LoginInfoBean configInfoBean = JSON.parseObject(resultBean.getResultContent(), LoginInfoBean.class);

                // The notice list is added five times so the marquee repeats it. For example, 2
                // notices become 10 messages. If configInfoBean or its list is null, the first
                // addAll throws, the error is logged and messages stays empty.
                try {
                    ArrayList<String> appNoticeBeanList = configInfoBean.getAppNoticeBeanList();
                    messages.addAll(appNoticeBeanList);
                    messages.addAll(appNoticeBeanList);
                    messages.addAll(appNoticeBeanList);
                    messages.addAll(appNoticeBeanList);
                    messages.addAll(appNoticeBeanList);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                return configInfoBean;
            }

            @Override
            public void onSucceed(LoginInfoBean configInfoBean) {

                main_view_layout.setConfigInfoBean(configInfoBean);
                // With no notices the marquee stays hidden, because onCreate set it to GONE.
                if (messages.size() > 0) {
                    mMarqueeView.setVisibility(View.VISIBLE);
                    mMarqueeView.startWithList(messages);
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
            }
        });
    }

    private void initCategoryList() {
        // When both static lists are already filled, no loading dialog is shown and no request is
        // made. The microfilm check in onSucceed is skipped as well.
        if (FilterListApiUtils.ALL_CATEGORY_LIST.size() > 0 && FilterListApiUtils.AREA_FILTER_LIST.size() > 0) {
            return;
        }
        showLoadingDailog();

        onRxLifeIOTask(new AbsThreadListener<String>() {
            @Override
            public String run() throws Throwable {
                // Both calls fill static lists in FilterListApiUtils. The returned string is not
                // used.
                FilterListApiUtils.getCategoryList();
                FilterListApiUtils.getFilterList();
                return "";
            }

            @Override
            public void onSucceed(String string) {
                dismissLoadingDailog();
                // A missing "microfilm" category id makes the layout change its Cantonese
                // background view.
                if (FilterListApiUtils.CATEGORY_ID_LIST.get("microfilm") == null) {
                    main_view_layout.setBgMainCantoneseViewVisibility();
                }

            }

            @Override
            public void onError(Throwable e) {
                dismissLoadingDailog();
                // The left button closes the error dialog and runs the whole load again, with a
                // new loading dialog. Cancelling the error dialog finishes the activity.
                DialogUtils.showCommErrorDialog(MainActivity.this, e, new OnUDialogListener() {
                    @Override
                    public void onLeftClick(Dialog dialog) {
                        dialog.dismiss();
                        initCategoryList();
                    }

                    @Override
                    public void onCancel(Dialog dialog) {
                        finish();
                    }
                });
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        try {
            // Flipping runs only while the activity is visible and stops in onStop. Failures are
            // only logged.
            mMarqueeView.startFlipping();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        try {
            mMarqueeView.stopFlipping();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        new ExitDialog(this).show();
    }

    @Override
    protected void onIflytekResult(String mText) {
        try {
            // If no "ALL" category id is present, longValue() throws on null. That error is caught
            // and logged, and no search screen opens.
            SearchVideoListActivity.Companion.openActivity(MainActivity.this, FilterListApiUtils.CATEGORY_ID_LIST.get("ALL").longValue(), mText);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // remote control voice keys
        switch (keyCode) {
            case KeyEvent.KEYCODE_F11:
            case KeyEvent.KEYCODE_VOICE_ASSIST:
                // The key is not consumed, so super.onKeyDown still receives it after recognition
                // starts.
                onIflytek();
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected IflytekRecognizerVolumeLayout getIflytekLayout() {
        return ifly_re_layout;
    }

    @Override
    public void onHasPermissionsdDo(String... permissions) {
        // A permsType of 1 marks a grant that belongs to voice input. It is reset to 0 before
        // recognition starts, so later grants go to the base handling.
        if (permsType == 1) {
            permsType = 0;
            onIflytekRecognize();
        } else {
            super.onHasPermissionsdDo(permissions);
        }
    }

    @Override
    protected boolean supportNetworkReceiver() {
        return true;
    }

    @Override
    protected void onDestroy() {
        try {
            // Clearing these static caches makes the next launch load lists and video data again
            // instead of reusing them.
            FilterListApiUtils.TEMP_CATEGORY_LIST_DATA = "";
            VideoListApiUtils.TEMP_VIDEO_LIST_DATA.clear();
            VideoRecommendListApiUtils.TEMP_VIDEO_LIST_DATA.clear();
        } catch (Throwable e) {
            e.printStackTrace();
        }

        P2pEngine.getInstance().stopP2p();

        if (IflytekUtils.isIflytekEnable()) {
            IflytekUtils.instance(this).onIflytekDestroy();
            SystemPropertiesProxy.disableUBVoice();
        }

        super.onDestroy();
    }
}
