/*
 * Builds the TV home screen from R.layout.layout_main_view and wires every tile and menu button in
 * the constructor. Category tiles look up an id in FilterListApiUtils.CATEGORY_ID_LIST and open
 * FilterVideoListActivity with it. The live and replay tiles read the config bean given later
 * through setConfigInfoBean: they either start the installed app or open its download page. The
 * bottom menu buttons open their activities or the register dialog, and on focus they show a
 * TxtPopupWindow tooltip. Only one tooltip and one close task exist at a time, kept in mWindow and
 * mDisposable. The context must resolve through AppContext.getContextV7 to a MainActivity, because
 * the constructor casts it that way.
 */
package com.weltevel.tv.main.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.weltevel.baselib.abs.AbsFragmentActivity;
import com.weltevel.baselib.abs.AbsThreadListener;
import com.weltevel.tv.AppContext;
import com.weltevel.tv.R;
import com.weltevel.tv.api.FilterListApiUtils;
import com.weltevel.tv.api.ForeignUrlUtils;
import com.weltevel.tv.api.bean.LoginInfoBean;
import com.weltevel.tv.appregister.AppRegisterActivity;
import com.weltevel.tv.collection.VideoCollectionActivity;
import com.weltevel.tv.collection.VideoListCollectionActivity;
import com.weltevel.tv.dialog.AppRegisterDialog;
import com.weltevel.tv.dialog.InputPassWordDialog;
import com.weltevel.tv.main.FilterVideoListActivity;
import com.weltevel.tv.main.MainActivity;
import com.weltevel.tv.set.SettingActivity;
import com.weltevel.tv.ubapp.UBAppDownActivity;
import com.weltevel.tv.utils.PackageUtils;

import io.reactivex.disposables.Disposable;

public class BaseMainViewLayout extends RelativeLayout {
    View item_live;
    View item_movie;
    View item_tvs;
    View item_children;
    View item_vip;

    View item_replay;
    View item_variety;
    View item_sport;
    View item_cantonese;
    View item_cartoon;

    View item_documentary;
    View iv_main_look_back_select;
    View iv_main_collect_select;
    View iv_main_phone_select;
    View iv_main_set_select;
    View v_bg_main_cantonese;

    /**
     * Stays null until setConfigInfoBean is called, and while it is null the live and replay tiles
     * only show a toast.
     */
    LoginInfoBean mConfigInfoBean = null;

    public BaseMainViewLayout(Context context) {
        this(context, null);
    }

    public BaseMainViewLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseMainViewLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init(context, attrs, defStyleAttr);
    }

    /**
     * Every constructor reaches this once, so all views and listeners are bound before the layout
     * is first shown.
     */
    private void init(Context context, AttributeSet attrs, int defStyleAttr) {
        // 初始化组件
        LayoutInflater.from(context).inflate(R.layout.layout_main_view, this);

        // 图片/文本
        item_live = findViewById(R.id.item_live);
        item_movie = findViewById(R.id.item_movie);
        item_tvs = findViewById(R.id.item_tvs);
        item_children = findViewById(R.id.item_children);
        item_vip = findViewById(R.id.item_vip);

        item_replay = findViewById(R.id.item_replay);
        item_variety = findViewById(R.id.item_variety);
        item_cartoon = findViewById(R.id.item_cartoon);
        item_sport = findViewById(R.id.item_sport);
        item_cantonese = findViewById(R.id.item_cantonese);

        // 纪录片
        item_documentary = findViewById(R.id.item_documentary);

        iv_main_look_back_select = findViewById(R.id.iv_main_look_back_select);
        iv_main_collect_select = findViewById(R.id.iv_main_collect_select);
        iv_main_phone_select = findViewById(R.id.iv_main_phone_select);
        iv_main_set_select = findViewById(R.id.iv_main_set_select);
        v_bg_main_cantonese = findViewById(R.id.v_bg_main_cantonese);

        // 设置监听
        item_live.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself first, so focus goes to the live tile only on the
                // first layout pass; otherwise every later relayout would pull focus back to it.
                item_live.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                item_live.requestFocus();
            }
        });

        // Only the history button gets a key; the empty string given to collection and settings
        // makes openActivity add no "key" extra.
        setMainMenu(iv_main_look_back_select, "V2_VIDEO_HISTORY_DATA_LIST_KEY", VideoListCollectionActivity.class);
        setMainMenu(iv_main_collect_select, "", VideoCollectionActivity.class);
        // Stays hidden unless setMainPhoneView(1) shows it and wires it up.
        iv_main_phone_select.setVisibility(GONE);
        setMainMenu(iv_main_set_select, "", SettingActivity.class);

        item_live.setOnClickListener(v -> openLiveAppDownActivity());

        item_replay.setOnClickListener(v -> openUBReplayAppDownActivity());

        // Each category key maps to an id through CATEGORY_ID_LIST, which
        // openCategoryVideoListActivity sends as the "filterPid" extra.
        item_movie.setOnClickListener(v -> openCategoryVideoListActivity("movie"));

        item_tvs.setOnClickListener(v -> openCategoryVideoListActivity("drama"));

        item_variety.setOnClickListener(v -> openCategoryVideoListActivity("variety"));

        item_cartoon.setOnClickListener(v -> openCategoryVideoListActivity("animation"));

        item_cantonese.setOnClickListener(v -> {
            // Unlike the other tiles, this one ignores clicks while the map has no "microfilm"
            // entry, instead of opening the list with a null id.
            if (FilterListApiUtils.CATEGORY_ID_LIST.get("microfilm") == null) {
                return;
            }
            openCategoryVideoListActivity("microfilm");
        });

        item_sport.setOnClickListener(v -> openCategoryVideoListActivity("sports"));

        item_children.setOnClickListener(v -> openCategoryVideoListActivity("children"));

        // 纪录片
        item_documentary.setOnClickListener(v -> openCategoryVideoListActivity("documentary"));

        // The list for "night" opens only from the OK callback of the password dialog, not from
        // the click itself.
        item_vip.setOnClickListener(v -> {
            InputPassWordDialog inputPassWordDialog = new InputPassWordDialog(getContext());
            inputPassWordDialog.setOKListener(() -> {
                openCategoryVideoListActivity("night");
            });
            inputPassWordDialog.show();
        });
        item_vip.setVisibility(GONE);
        // The tile is visible only when getIsForeign() returns something other than 0, so the GONE
        // set just above holds in the 0 case.
        if (ForeignUrlUtils.getIsForeign() == 0) {
            item_vip.setVisibility(View.GONE);
        } else {
            item_vip.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Only the reference is stored; the click handlers read it when clicked, so a bean set after
     * construction still takes effect.
     */
    public void setConfigInfoBean(LoginInfoBean loginInfoBean) {
        mConfigInfoBean = loginInfoBean;
    }

    public void setBgMainCantoneseViewVisibility() {
        v_bg_main_cantonese.setVisibility(VISIBLE);
    }

    /**
     * Any status other than 1 leaves the phone button hidden as init left it. Clicking it opens
     * AppRegisterDialog, because setMainMenu checks the id, even though AppRegisterActivity is
     * passed.
     */
    public void setMainPhoneView(int currentAPPRegisterStatus) {
        if (currentAPPRegisterStatus == 1) {
            iv_main_phone_select.setVisibility(VISIBLE);
            setMainMenu(iv_main_phone_select, "", AppRegisterActivity.class);
        }
    }

    //打开优播直播T台APP
    private void openLiveAppDownActivity() {

        try {
            // A missing bean or a missing live entry ends here with a short toast.
            if (mConfigInfoBean == null || mConfigInfoBean.app_ublive_update == null) {
                Toast.makeText(getContext(), "\u656c\u8acb\u671f\u5f85\uff01", Toast.LENGTH_SHORT).show();
                return;
            }

            // The app starts only if it is installed and its installed version code is at least
            // versionCode; for example, installed 5 with 6 required goes to the download page, as
            // does an app that is not installed.
            if (PackageUtils.isInstallAPK(getContext(), mConfigInfoBean.app_ublive_update.pName)) {
                if (PackageUtils.getSelfVersionCode(mConfigInfoBean.app_ublive_update.pName) >= mConfigInfoBean.app_ublive_update.versionCode) {
                    PackageUtils.startApp(getContext(), mConfigInfoBean.app_ublive_update.pName);
                } else {
                    openUBAppDownActivity(mConfigInfoBean.app_ublive_update.url, mConfigInfoBean.app_ublive_update.pName);
                }
            } else {
                openUBAppDownActivity(mConfigInfoBean.app_ublive_update.url, mConfigInfoBean.app_ublive_update.pName);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }


    //打开优播回看APP
    private void openUBReplayAppDownActivity() {

        try {
            // This follows the same steps as the live tile, but reads app_replay_updata.
            if (mConfigInfoBean == null || mConfigInfoBean.app_replay_updata == null) {
                Toast.makeText(getContext(), "\u656c\u8acb\u671f\u5f85\uff01", Toast.LENGTH_SHORT).show();
                return;
            }

            if (PackageUtils.isInstallAPK(getContext(), mConfigInfoBean.app_replay_updata.pName)) {
                if (PackageUtils.getSelfVersionCode(mConfigInfoBean.app_replay_updata.pName) >= mConfigInfoBean.app_replay_updata.versionCode) {
                    PackageUtils.startApp(getContext(), mConfigInfoBean.app_replay_updata.pName);
                } else {
                    openUBAppDownActivity(mConfigInfoBean.app_replay_updata.url, mConfigInfoBean.app_replay_updata.pName);
                }
            } else {
                openUBAppDownActivity(mConfigInfoBean.app_replay_updata.url, mConfigInfoBean.app_replay_updata.pName);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    // 打开对应影视列表
    private void openCategoryVideoListActivity(String key) {
        // The Activity comes from AppContext.getContextV7, so startActivity runs on an activity
        // and not on a bare context.
        Activity activity = (Activity) AppContext.getContextV7(getContext());
        Intent intent = new Intent(activity, FilterVideoListActivity.class);
        // A key with no entry puts a null extra.
        intent.putExtra("filterPid", FilterListApiUtils.CATEGORY_ID_LIST.get(key));
        activity.startActivity(intent);
    }

    private void openUBAppDownActivity(String url, String packageName) {
        Activity activity = (Activity) AppContext.getContextV7(getContext());
        // A null or empty url gives a toast instead of opening UBAppDownActivity.
        if (!TextUtils.isEmpty(url)) {
            UBAppDownActivity.openUBAppDownActivity(activity, url, packageName);
        } else {
            Toast.makeText(getContext(), "\u4e0b\u8f7d\u5730\u5740\u4e3a\u7a7a\uff01", Toast.LENGTH_SHORT).show();
        }
    }


    ///////////////////////////////////////////////////////////////////////////
    // 初始化主页面菜单按钮相关的逻辑
    ///////////////////////////////////////////////////////////////////////////
    private void setMainMenu(View view, String key, Class<?> clazz) {
        // The activity is resolved once, when the menu is set up, and both listeners capture it.
        MainActivity mainActivity = (MainActivity) AppContext.getContextV7(getContext());
        view.setOnClickListener(v -> {
            // The click branches on the view id: the phone button shows the register dialog, and
            // every other button goes to openActivity.
            if (view.getId() == R.id.iv_main_phone_select) {
                AppRegisterDialog appRegisterDialog = new AppRegisterDialog(mainActivity);
                appRegisterDialog.show();
            } else {
                openActivity(key, clazz);
            }
        });
        view.setOnFocusChangeListener((v, hasFocus) -> {
            // Gaining focus shows the tooltip text for that button, and losing it closes the
            // tooltip. Ids outside these four cases do nothing.
            if (hasFocus) {
                switch (v.getId()) {
                    case R.id.iv_main_look_back_select://历史记录
                        showPopup(v, mainActivity.getString(R.string.mine_history_str));
                        break;
                    case R.id.iv_main_collect_select://收藏夹
                        showPopup(v, mainActivity.getString(R.string.mine_collection_str));
                        break;
                    case R.id.iv_main_set_select://设置
                        showPopup(v, mainActivity.getString(R.string.video_setting));
                        break;
                    case R.id.iv_main_phone_select://手机注册
                        showPopup(v, mainActivity.getString(R.string.phone_register_str));
                        break;
                }
            } else {
                switch (v.getId()) {
                    case R.id.iv_main_look_back_select:
                    case R.id.iv_main_collect_select:
                    case R.id.iv_main_set_select:
                    case R.id.iv_main_phone_select:
                        dismissPopup();
                        break;
                }
            }
        });
    }

    private void openActivity(String key, Class<?> clazz) {
        Activity activity = (Activity) AppContext.getContextV7(getContext());
        Intent intent = new Intent(activity, clazz);
        // An empty or null key sends no "key" extra, so the target sees it as absent.
        if (!TextUtils.isEmpty(key)) {
            intent.putExtra("key", key);
        }
        activity.startActivity(intent);
    }

    /**
     * These two fields hold the tooltip now showing and the task that closes it; showPopup clears
     * both before setting them again.
     */
    TxtPopupWindow mWindow = null;
    Disposable mDisposable = null;

    // 关闭提示并取消定时任务
    void dismissPopup() {
        // The two try blocks are separate, so a failure while closing the window still lets the
        // task be disposed. Nulling each field makes a repeated call do nothing.
        try {
            if (mWindow != null) {
                mWindow.dismiss();
                mWindow = null;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        try {
            if (mDisposable != null) {
                mDisposable.dispose();
                mDisposable = null;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    // 显示提示, 3秒后自动关闭
    private void showPopup(View anchorView, String tips) {
        try {
            // The cast to AbsFragmentActivity is needed for onNewThreadTask; if the context isn't
            // one, the catch below swallows the ClassCastException and no tooltip appears.
            AbsFragmentActivity activity = (AbsFragmentActivity) AppContext.getContextV7(getContext());
            // The old popup and its task are cleared first, so when focus moves fast the old timer
            // cannot close the new tooltip early.
            dismissPopup();
            mWindow = new TxtPopupWindow(activity);
            mWindow.setTips(tips);
            TxtPopupWindow.showUBAsDropDown(mWindow, anchorView);
            // run does no work, and onSucceed and onError both call dismissPopup, so the tooltip
            // closes whether the task finishes or fails.
            mDisposable = activity.onNewThreadTask(3000L, new AbsThreadListener<String>() {
                @Override
                public void onSucceed(String result) {
                    dismissPopup();
                }

                @Override
                public void onError(Throwable exception) {
                    dismissPopup();
                }

                @Override
                public String run() throws Throwable {
                    return "";
                }
            });
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
