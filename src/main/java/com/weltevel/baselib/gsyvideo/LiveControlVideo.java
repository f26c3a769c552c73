/*
 * A remote-control video player view built on StandardGSYVideoPlayer, with a hidden settings panel
 * of five horizontal rows: line, screen ratio, speed, episodes and seek step. init builds each
 * row's adapter, and setVideoHdListData must be called afterwards to fill the rows and register
 * the OnControlVideoListener. A click in a row updates that row's selection flags, then either
 * applies the change here or hands it to the listener, and finally calls onFullscreenMenu to close
 * the panel. On the D-pad, center plays, pauses or enters fullscreen, a quick second center press
 * asks the listener to replay, and left or right in fullscreen seeks by the chosen step, with the
 * seek committed one second after the last press. While the loading view is visible the network
 * speed is polled into a label.
 */
package com.weltevel.baselib.gsyvideo;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.FocusHighlightHelper;
import androidx.leanback.widget.HorizontalGridView;
import androidx.leanback.widget.ItemBridgeAdapter;

import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.weltevel.baselib.abs.AbsFragmentActivity;
import com.weltevel.baselib.api.SchedulerUtils;
import com.weltevel.baselib.json.JSON;
import com.weltevel.baselib.log.LogUtils;
import com.weltevel.tv.AppContext;
import com.weltevel.tv.api.bean.VideoEpisodeBean;
import com.weltevel.tv.dialog.VideoFastForwardTimeDialog;
import com.weltevel.tv.main.bean.CommSwitchBean;
import com.weltevel.tv.main.presenter.VideoMenuPresenter;
import com.weltevel.tv.set.SettingActivity;
import com.weltevel.tv.utils.BigDecimalUtils;
import com.weltevel.tv.utils.FontDisplayUtil;
import com.weltevel.tv.utils.MMKVUtil;
import com.weltevel.tv.utils.ViewUtils;
import com.shuyu.gsyvideoplayer.player.IPlayerManager;
import com.shuyu.gsyvideoplayer.utils.CommonUtil;
import com.shuyu.gsyvideoplayer.utils.GSYVideoType;
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;
import com.ubdata.uvod.R;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import tv.danmaku.ijk.media.exo2.IjkExo2MediaPlayer;
import tv.danmaku.ijk.media.player.AndroidMediaPlayer;

public class LiveControlVideo extends StandardGSYVideoPlayer {

    private TextView tv_video_name;
    private TextView tv_ub_title;
    private TextView tv_net_speed;
    /**
     * Container of the episode row; whether it is visible decides where focus goes when the panel
     * opens and how up and down move between rows.
     */
    public View ll_vlist_layout;
    private View ll_video_set_layout;
    private HorizontalGridView ry_video_hd;
    private HorizontalGridView ry_video_screen;
    private HorizontalGridView ry_video_selection;
    private HorizontalGridView ry_video_speed;
    private HorizontalGridView ry_video_fast_forward;

    private ArrayObjectAdapter gridScreenAdapter;
    private ArrayObjectAdapter gridVideoListAdapter;
    private ArrayObjectAdapter gridVideoHdAdapter;
    private ArrayObjectAdapter gridSpeedAdapter;
    private ArrayObjectAdapter gridFastForwardAdapter;

    private ItemBridgeAdapter bridgedScreenAdapter;
    private ItemBridgeAdapter bridgedVideoListAdapter;
    private ItemBridgeAdapter bridgeVideoHdAdapter;
    private ItemBridgeAdapter bridgedSpeedAdapter;
    private ItemBridgeAdapter bridgedFastForwardAdapter;

    /**
     * Time of the last center press that was handled as a click, used to detect a second press
     * within 300 ms.
     */
    private long mExitTime = 0L;
    /**
     * Selected line position, counted from 1, matching the type given to each line item.
     */
    private int curHdIndex;
    private OnControlVideoListener mListener;
    /**
     * Backing lists share their CommSwitchBean objects with the adapters, so flipping isSelect and
     * calling notifyDataSetChanged is enough to redraw the selection.
     */
    private List<CommSwitchBean> screenList = new ArrayList<>();
    private List<CommSwitchBean> videoHdList = new ArrayList<>();
    private List<CommSwitchBean> videoList = new ArrayList<>();
    private List<CommSwitchBean> speedList = new ArrayList<>();
    private List<CommSwitchBean> fastForwardList = new ArrayList<>();
    /**
     * Subscription of the one-second network speed poll; null when no poll is running.
     */
    private Disposable mNetSpeedDisposable;
    /**
     * Pending one-second commit of a key-driven seek; each new seek key press replaces it.
     */
    private Disposable mVideoProgressDisposable;
    /**
     * Seek step added or subtracted per left or right press, in progress bar units; replaced by
     * the stored value in setVideoHdListData and by clicks in the seek step row.
     */
    private int mFastForwardTime = 30000;


    /**
     * fullFlag is passed to the base player unchanged.
     */
    public LiveControlVideo(Context context, Boolean fullFlag) {
        super(context, fullFlag);
    }

    public LiveControlVideo(Context context) {
        super(context);
    }

    public LiveControlVideo(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    //必须
    @Override
    public int getLayoutId() {
        // The layout must hold every view id looked up in init, or the lookups after the first
        // missing id are never reached.
        return R.layout.layout_live_control_video;
    }

    /**
     * Calls super first so the base player has inflated the layout before the lookups. All lookups
     * and row setup share one try block, so an exception partway through leaves the later rows
     * without adapters and their fields null.
     */
    @Override
    protected void init(Context context) {
        super.init(context);

        setNeedShowWifiTip(false);
        // The show type is set through a static setter, which resets the shared display mode to 0;
        // the screen row later reads it back to decide which item starts out selected.
        GSYVideoType.setShowType(0);


        //设置全屏按键功能
        try {
            ll_video_set_layout = findViewById(R.id.ll_video_set_layout);
            // The panel starts hidden; onFullscreenMenu toggles it, and shrinking the player
            // closes it again.
            ll_video_set_layout.setVisibility(View.GONE);

            ry_video_hd = (HorizontalGridView) findViewById(R.id.ry_video_hd);
            ry_video_screen = (HorizontalGridView) findViewById(R.id.ry_video_screen);
            tv_video_name = (TextView) findViewById(R.id.tv_video_name);
            tv_ub_title = (TextView) findViewById(R.id.tv_ub_title);
            tv_net_speed = (TextView) findViewById(R.id.tv_net_speed);
            ll_vlist_layout = findViewById(R.id.ll_vlist_layout);
            ry_video_speed = (HorizontalGridView) findViewById(R.id.ry_video_speed);
            ry_video_selection = (HorizontalGridView) findViewById(R.id.ry_video_selection);
            ry_video_fast_forward = (HorizontalGridView) findViewById(R.id.ry_video_fast_forward);

            // The name label is shown only in fullscreen; toggleFullScreen switches it on and off.
            tv_video_name.setVisibility(View.GONE);

            // 线路列表
            gridVideoHdAdapter = new ArrayObjectAdapter(new VideoMenuPresenter(new VideoMenuPresenter.OnVideoMenuListener() {
                @Override
                public void OnItemClick(CommSwitchBean itemData) {
                    // Single selection: clear every flag, then mark the clicked item. The actual
                    // line switch is left to the listener. The panel is open whenever a click
                    // arrives, so onFullscreenMenu closes it here.
                    for (CommSwitchBean item : videoHdList) {
                        item.isSelect = false;
                    }
                    itemData.isSelect = true;
                    // The bridge adapter is assigned after this listener is created, but clicks
                    // only happen once it has been set.
                    bridgeVideoHdAdapter.notifyDataSetChanged();
                    if (mListener != null) {
                        mListener.onItemHdClick(itemData);

                    }
                    onFullscreenMenu();

                }

                @Override
                public int getItemId() {
                    return R.id.video_hd_item_id;
                }
            }));
            bridgeVideoHdAdapter = new ItemBridgeAdapter(gridVideoHdAdapter);
            ry_video_hd.setAdapter(bridgeVideoHdAdapter);
            FocusHighlightHelper.setupHeaderItemFocusHighlight(bridgeVideoHdAdapter);

            // 播放速度
            gridSpeedAdapter = new ArrayObjectAdapter(new VideoMenuPresenter(new VideoMenuPresenter.OnVideoMenuListener() {
                @Override
                public void OnItemClick(CommSwitchBean itemData) {
                    for (CommSwitchBean item : speedList) {
                        item.isSelect = false;
                    }
                    itemData.isSelect = true;
                    bridgedSpeedAdapter.notifyDataSetChanged();
                    // The item's type is an index from 0 to 5 that playSpeed maps to a rate.
                    playSpeed(itemData);
                    onFullscreenMenu();

                }

                @Override
                public int getItemId() {
                    return R.id.video_speed_item_id;
                }
            }));
            bridgedSpeedAdapter = new ItemBridgeAdapter(gridSpeedAdapter);
            ry_video_speed.setAdapter(bridgedSpeedAdapter);
            FocusHighlightHelper.setupHeaderItemFocusHighlight(bridgedSpeedAdapter);

            //屏幕显示
            gridScreenAdapter = new ArrayObjectAdapter(new VideoMenuPresenter(new VideoMenuPresenter.OnVideoMenuListener() {
                @Override
                public void OnItemClick(CommSwitchBean itemData) {
                    for (CommSwitchBean item : screenList) {
                        item.isSelect = false;
                    }
                    itemData.isSelect = true;
                    bridgedScreenAdapter.notifyDataSetChanged();
                    // The item's type goes straight into the shared show type. requestLayout makes
                    // the texture view measure again with the new ratio, so the change is visible
                    // without restarting playback.
                    GSYVideoType.setShowType(itemData.type);
                    if (LiveControlVideo.this.mTextureView != null)
                        LiveControlVideo.this.mTextureView.requestLayout();


                    onFullscreenMenu();

                }

                @Override
                public int getItemId() {
                    return R.id.video_screen_item_id;
                }
            }));
            bridgedScreenAdapter = new ItemBridgeAdapter(gridScreenAdapter);
            ry_video_screen.setAdapter(bridgedScreenAdapter);
            FocusHighlightHelper.setupHeaderItemFocusHighlight(bridgedScreenAdapter);

            //选集列表
            gridVideoListAdapter = new ArrayObjectAdapter(new VideoMenuPresenter(new VideoMenuPresenter.OnVideoMenuListener() {
                @Override
                public void OnItemClick(CommSwitchBean itemData) {

                    if (mListener != null) {
                        // Selection flags are not changed here; they only change through
                        // setVideoSelection or when setVideoHdListData rebuilds the list.
                        mListener.onItemVideoClick(itemData);
                    }
                    onFullscreenMenu();


                }

                @Override
                public int getItemId() {
                    return R.id.video_index_item_id;
                }
            }));
            bridgedVideoListAdapter = new ItemBridgeAdapter(gridVideoListAdapter);
            ry_video_selection.setAdapter(bridgedVideoListAdapter);
            FocusHighlightHelper.setupHeaderItemFocusHighlight(bridgedVideoListAdapter);

            // 播放进度快进、后退
            gridFastForwardAdapter = new ArrayObjectAdapter(new VideoMenuPresenter(new VideoMenuPresenter.OnVideoMenuListener() {
                @Override
                public void OnItemClick(CommSwitchBean itemData) {
                    for (CommSwitchBean item : fastForwardList) {
                        item.isSelect = false;
                    }
                    itemData.isSelect = true;
                    // The item's type becomes the seek step used by setVideoProgress, and it is
                    // also written to MMKV under the given key so it outlasts this view.
                    mFastForwardTime = itemData.type;
                    MMKVUtil.setValue("VIDEO_FAST_FORWARD_TIME_KEY", itemData.type);
                    bridgedFastForwardAdapter.notifyDataSetChanged();
                    onFullscreenMenu();

                }

                @Override
                public int getItemId() {
                    return R.id.video_fast_forward_item_id;
                }
            }));
            bridgedFastForwardAdapter = new ItemBridgeAdapter(gridFastForwardAdapter);
            ry_video_fast_forward.setAdapter(bridgedFastForwardAdapter);
            FocusHighlightHelper.setupHeaderItemFocusHighlight(bridgedFastForwardAdapter);

        } catch (Exception e) {
            // A failure here is only logged, and the view stays usable with whatever rows were
            // built.
            e.printStackTrace();

        }

        // Clicks on the whole player go to onClick and then to onClickVideoView.
        setOnClickListener(this);

    }

    /**
     * After the base class resets the UI, the start button is shown again so it stays visible in
     * the normal state.
     */
    @Override
    protected void changeUiToNormal() {
        super.changeUiToNormal();
        if (mStartButton != null) {
            mStartButton.setVisibility(VISIBLE);
        }
    }

    /**
     * Maps the speed row's type to a playback rate: for example, type 3 gives 1.25. Any type
     * outside 0 to 5 falls to the default branch, which shares the code of case 2 and gives 1.0.
     */
    private void playSpeed(CommSwitchBean itemData) {
        float speed = 1.0f;
        switch (itemData.type) {
            case 0:
                speed = 0.5f;
                break;
            case 1:
                speed = 0.75f;
                break;
            default:
            case 2:
                speed = 1.0f;
                break;
            case 3:
                speed = 1.25f;
                break;
            case 4:
                speed = 1.5f;
                break;
            case 5:
                speed = 2.0f;
                break;
        }
        setSpeedPlaying(speed, true);

    }

    /**
     * Selects only the episode at index and scrolls the row to it. Nothing happens when there is
     * at most one episode, the same rule that hides the row in setVideoHdListData. An index
     * outside the list clears every flag.
     */
    public void setVideoSelection(int index) {
        try {
            if (videoList.size() > 1) {
                for (int i = 0; i < videoList.size(); i++) {
                    videoList.get(i).isSelect = i == index;
                }
                bridgedVideoListAdapter.notifyDataSetChanged();
                ry_video_selection.setSelectedPosition(index);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置线路、画面比例、倍速、选集及快进时长菜单数据
     *
     * @param videoHdIndex  当前选集位置
     * @param selectHdIndex 当前线路（从 1 开始）
     * @param episodes      选集列表
     * @param listener      菜单回调
     */
    public void setVideoHdListData(int videoHdIndex, int selectHdIndex, List<VideoEpisodeBean> episodes, OnControlVideoListener listener) {
        // The listener and line index are stored before any row is filled, so they are set even if
        // a later block throws. Each row has its own try block, so one failing row does not stop
        // the others.
        this.mListener = listener;
        this.curHdIndex = selectHdIndex;
        try {
            videoHdList.clear();
            for (int i = 0; i < SettingActivity.getVideoHdList().size(); i++) {
                // Line items are numbered from 1. For example, selectHdIndex 2 marks the second
                // item and selects grid position 1.
                videoHdList.add(new CommSwitchBean(i + 1, SettingActivity.getVideoHdList().get(i), (i + 1) == selectHdIndex));
            }
            gridVideoHdAdapter.clear();
            gridVideoHdAdapter.addAll(0, videoHdList);
            ry_video_hd.setSelectedPosition(selectHdIndex - 1);
        } catch (Throwable e) {
            e.printStackTrace();
        }

        try {
            screenList.clear();
            // Each item is marked selected when its type equals the current shared show type, so
            // the choice made in an earlier click carries over when the rows are rebuilt.
            screenList.add(new CommSwitchBean(0, getContext().getString(R.string.screen_type_default), GSYVideoType.getShowType() == 0));


            BigDecimal divideValue = BigDecimalUtils.getDivideValue(23, 9, 2);
            // Only when the helper returns a value is the movie-mode item added and that value set
            // as the custom screen scale ratio; a null result leaves the item out.
            if (divideValue != null) {
                screenList.add(new CommSwitchBean(-5, getContext().getString(R.string.screen_type_movie_mode), GSYVideoType.getShowType() == -5));
                GSYVideoType.setScreenScaleRatio(divideValue.floatValue());
            }

            screenList.add(new CommSwitchBean(-4, getContext().getString(R.string.screen_type_full), GSYVideoType.getShowType() == -4));
            screenList.add(new CommSwitchBean(4, getContext().getString(R.string.screen_type), GSYVideoType.getShowType() == 4));
            screenList.add(new CommSwitchBean(1, getContext().getString(R.string.screen_type_16_9), GSYVideoType.getShowType() == 1));
            screenList.add(new CommSwitchBean(2, getContext().getString(R.string.screen_type_4_3), GSYVideoType.getShowType() == 2));
            gridScreenAdapter.clear();
            gridScreenAdapter.addAll(0, screenList);
        } catch (Throwable e) {
            e.printStackTrace();
        }

        try {
            speedList.clear();
            // Types are the indexes that playSpeed reads. Item "1" is marked selected on every
            // call, whatever speed is actually playing.
            speedList.add(new CommSwitchBean(0, "0.5"));
            speedList.add(new CommSwitchBean(1, "0.75"));
            speedList.add(new CommSwitchBean(2, "1", true));
            speedList.add(new CommSwitchBean(3, "1.25"));
            speedList.add(new CommSwitchBean(4, "1.5"));
            speedList.add(new CommSwitchBean(5, "2.0"));
            gridSpeedAdapter.clear();
            gridSpeedAdapter.addAll(0, speedList);
        } catch (Throwable e) {
            e.printStackTrace();
        }

        try {


            // The episode row is shown only for two or more episodes. With one or none it is
            // hidden and its adapter keeps its old items. A null list throws after videoList has
            // been cleared; the exception is caught.
            videoList.clear();
            for (int i = 0; i < episodes.size(); i++) {
                videoList.add(new CommSwitchBean(i, episodes.get(i).symbol, i == videoHdIndex));
            }
            if (videoList.size() > 1) {
                ll_vlist_layout.setVisibility(VISIBLE);
                gridVideoListAdapter.clear();
                gridVideoListAdapter.addAll(0, videoList);
                ry_video_selection.setSelectedPosition(videoHdIndex);
            } else {
                ll_vlist_layout.setVisibility(GONE);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        try {

            // The seek step and its row both come from the dialog's static helpers, so the step
            // goes back to the stored value each time the menus are filled.
            mFastForwardTime = VideoFastForwardTimeDialog.getVideoFastForwardTime();
            fastForwardList.clear();
            fastForwardList.addAll(VideoFastForwardTimeDialog.getVideoFastForwardList());
            gridFastForwardAdapter.clear();
            gridFastForwardAdapter.addAll(0, fastForwardList);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets the same name on the fullscreen name label and on the title shown next to the start
     * button.
     */
    public void setVideoName(String videoName) {
        try {
            tv_video_name.setText(videoName);
            tv_ub_title.setText(videoName);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Polls the net speed every second, starting at once, in place of any poll still running. A
     * speed of 0 or less maps to an empty string, so the label keeps its last text. Errors end the
     * stream silently.
     */
    private void startLoadAnimation() {
        try {
            // Stops any earlier poll first, so repeated calls never leave two subscriptions
            // writing to the label.
            clearLoadAnimation();
            mNetSpeedDisposable = Observable.interval(0, 1000, TimeUnit.MILLISECONDS)
                    .map(aLong -> {
                        try {
                            long netSpeed = getNetSpeed();
                            String format = "";
                            if (netSpeed > 0) {
                                format = CommonUtil.getTextSpeed(netSpeed);
                            }
                            return format;
                        } catch (Throwable ex) {
                            // Rethrowing ends the interval stream, so polling stops until the
                            // loading view is shown again.
                            throw ex;
                        }
                    })//每间隔1秒发送一次
                    .compose(SchedulerUtils.applyIoSchedulers())
                    .subscribe(format -> {

                        if (!TextUtils.isEmpty(format)) {
                            tv_net_speed.setText(format);
                        }
                    }, throwable -> {
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Safe to call repeatedly: the field is nulled after dispose, so later calls do nothing.
     */
    private void clearLoadAnimation() {
        try {
            if ((mNetSpeedDisposable != null)) {
                mNetSpeedDisposable.dispose();
                mNetSpeedDisposable = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * For the loading view only, the speed poll starts when the view becomes visible, which also
     * hides the start button, and stops when it becomes GONE or INVISIBLE. After the base update,
     * the title follows the start button's visibility, and the bottom bar is forced visible while
     * the seek progress dialog is showing.
     */
    @Override
    protected void setViewShowState(View view, int visibility) {
        if (view != null && view.getId() == R.id.loading) {
            switch (visibility) {
                case VISIBLE:
                    startLoadAnimation();
                    if (mStartButton != null) {
                        mStartButton.setVisibility(View.GONE);
                    }
                    break;
                case GONE:
                case INVISIBLE:
                    clearLoadAnimation();
            }
        }
        super.setViewShowState(view, visibility);
        if (mStartButton != null) {
            tv_ub_title.setVisibility(mStartButton.getVisibility());
        }
        if (mBottomContainer.getVisibility() != VISIBLE) {
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mBottomContainer.setVisibility(View.VISIBLE);
            }
        }
    }


    /**
     * The base logic runs first, then all three gesture flags are cleared, so swipes never seek or
     * change volume or brightness.
     */
    @Override
    protected void touchSurfaceMoveFullLogic(float absDeltaX, float absDeltaY) {
        super.touchSurfaceMoveFullLogic(absDeltaX, absDeltaY);
        //不给触摸快进，如果需要，屏蔽下方代码即可
        mChangePosition = false;

        //不给触摸声音
        mChangeVolume = false;

        //不给触摸亮度
        mBrightness = false;
    }

    /**
     * Left empty so that tapping the surface does not toggle the control overlay.
     */
    @Override
    protected void onClickUiToggle() {

    }

    /**
     * Left empty so that no Wi-Fi warning dialog appears.
     */
    @Override
    protected void showWifiDialog() {

    }

    @Override
    protected void touchDoubleUp() {
        //不需要双击暂停
    }

    @Override
    public void onClick(View v) {
        // Every click on the player, from touch or from performClick, goes through the same logic
        // as the D-pad center key.
        onClickVideoView();
    }

    private void onClickVideoView() {
        // Does nothing until a URL has been set. While playing, a press in fullscreen goes to
        // clickStartIcon, and a press in small mode enters fullscreen. When not playing, it starts
        // playback.
        if (TextUtils.isEmpty(mUrl)) return;
        if (isInPlayingState()) {
            if (isIfCurrentIsFullscreen()) {
                clickStartIcon();
            } else {
                toggleFullScreen();
            }
        } else {
            startPlayLogic();
        }
    }

    /**
     * Takes focus after the switch so the following D-pad keys reach this view's onKeyDown.
     */
    public void toggleFocusFullScreen() {
        toggleFullScreen();
        setFocusable(true);
        setFocusableInTouchMode(true);
        requestFocus();
        requestFocusFromTouch();
    }

    public void toggleFullScreen() {
        // Fullscreen is recognised by both layout dimensions being MATCH_PARENT, not by the
        // fullscreen flag. The parent must give ConstraintLayout params, or the cast throws; null
        // params make the method do nothing.
        ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) getLayoutParams();
        if (lp != null) {
            if (lp.width == ViewGroup.LayoutParams.MATCH_PARENT && lp.height == ViewGroup.LayoutParams.MATCH_PARENT) {
                // 全屏-》小屏
                lp.width = getResources().getDimensionPixelOffset(R.dimen.video_player_width);
                lp.height = getResources().getDimensionPixelOffset(R.dimen.video_player_height);
                lp.leftMargin = FontDisplayUtil.dip2px(getContext(), 20);
                lp.topMargin = getResources().getDimensionPixelOffset(R.dimen.video_player_marginTop);
                lp.rightMargin = 0;
                lp.bottomMargin = 0;

                int padding = FontDisplayUtil.dip2px(getContext(), 5f);
                setPadding(padding, padding, padding, padding);
                setBackgroundResource(R.drawable.bg_vedio_focused_selector);
                setIfCurrentIsFullscreen(false);
                tv_video_name.setVisibility(View.GONE);
                if (ll_video_set_layout.getVisibility() == VISIBLE) {
                    ll_video_set_layout.setVisibility(View.GONE);
                    setFocusable(true);
                    setFocusableInTouchMode(true);
                    requestFocus();
                    requestFocusFromTouch();
                }
                dismissProgressDialog();
            } else {
                // 小屏-》全屏
                lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
                lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
                lp.leftMargin = 0;
                lp.topMargin = 0;
                lp.rightMargin = 0;
                lp.bottomMargin = 0;
                setIfCurrentIsFullscreen(true);
                tv_video_name.setVisibility(View.VISIBLE);
                setBackground(null);
                setPadding(0, 0, 0, 0);
                if (mListener != null) mListener.onDoubleClickTip();
            }
            // Setting the changed params again is what triggers the new layout; changing fields on
            // lp alone does not.
            setLayoutParams(lp);
        }
    }


    /**
     * Toggles the panel and, if it opened, syncs the line row to selectIndex, which counts from 1.
     * For example, selectIndex 3 marks the third item and selects grid position 2. The adapter is
     * refreshed only when the index changed, but the row is always scrolled to it.
     */
    public void onFullscreenMenu(int selectIndex) {
        onFullscreenMenu();
        if (ll_video_set_layout.getVisibility() == View.VISIBLE) {
            if (this.curHdIndex != selectIndex) {
                this.curHdIndex = selectIndex;
                // 线路序号从 1 开始
                for (int i = 0; i < videoHdList.size(); i++) {
                    videoHdList.get(i).isSelect = (i + 1) == selectIndex;
                }
                bridgeVideoHdAdapter.notifyDataSetChanged();
            }
            ry_video_hd.setSelectedPosition(selectIndex - 1);
        }

    }

    public void onFullscreenMenu() {
        // Opening the panel puts focus on the episode row, or on the line row when the episode row
        // is hidden. Closing it gives focus back to the player so the D-pad keys work again.
        ll_video_set_layout.setVisibility(ll_video_set_layout.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
        if (ll_video_set_layout.getVisibility() == View.VISIBLE) {
            if (ll_vlist_layout.getVisibility() == View.VISIBLE) {
                ViewUtils.setViewFocusable(ry_video_selection);
            } else {
                ViewUtils.setViewFocusable(ry_video_hd);
            }
        } else {
            ViewUtils.setViewFocusable(this);
        }
    }

    public boolean isVideoSetVisibility() {
        return this.ll_video_set_layout.getVisibility() == View.VISIBLE;
    }

    public void setVideoSetVisibility(int visibility) {
        this.ll_video_set_layout.setVisibility(visibility);
    }

    /**
     * Rows are ordered from top to bottom as episodes, line, speed, screen and seek step, and
     * moving past either end wraps around. In each of these handlers any key other than DPAD_DOWN
     * is treated as up.
     */
    public void onFocusVideoIndexUpDown(int keyCode) {
        if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {//下箭头
            ViewUtils.setViewFocusable(ry_video_hd);
        } else {//上箭头
            ViewUtils.setViewFocusable(ry_video_fast_forward);
        }
    }

    public void onFocusVideoHdUpDown(int keyCode) {
        if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {//下箭头
            ViewUtils.setViewFocusable(ry_video_speed);
        } else {//上箭头
            // Going up from the line row skips the hidden episode row and wraps to the seek step
            // row.
            if (ll_vlist_layout.getVisibility() == View.VISIBLE) {
                ViewUtils.setViewFocusable(ry_video_selection);
            } else {
                ViewUtils.setViewFocusable(ry_video_fast_forward);
            }
        }
    }

    public void onFocusVideoSpeedUpDown(int keyCode) {
        if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {//下箭头
            ViewUtils.setViewFocusable(ry_video_screen);
        } else {//上箭头
            ViewUtils.setViewFocusable(ry_video_hd);
        }
    }

    public void onFocusVideoScreenUpDown(int keyCode) {
        if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {//下箭头
            ViewUtils.setViewFocusable(ry_video_fast_forward);
        } else {//上箭头
            ViewUtils.setViewFocusable(ry_video_speed);
        }
    }

    public void onFocusVideoFastForwardUpDown(int keyCode) {
        if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {//下箭头

            // Going down from the seek step row wraps to episodes, or to the line row when the
            // episode row is hidden.
            if (ll_vlist_layout.getVisibility() == View.VISIBLE) {
                ViewUtils.setViewFocusable(ry_video_selection);
            } else {
                ViewUtils.setViewFocusable(ry_video_hd);
            }
        } else {//上箭头
            ViewUtils.setViewFocusable(ry_video_screen);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Presses more than 300 ms apart count as clicks. A press within 300 ms asks for a replay
        // and leaves mExitTime unchanged. For example, presses at 1000, 1200 and 1350 ms give a
        // click, a replay, then a click, because 1350 minus 1000 is more than 300.
        if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
            if ((System.currentTimeMillis() - mExitTime) > 300L) {
                mExitTime = System.currentTimeMillis();
                onClickVideoView();
            } else {
                if (mListener != null) mListener.onRePlayVideo();
            }
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_UP
                || keyCode == KeyEvent.KEYCODE_DPAD_DOWN
                || keyCode == KeyEvent.KEYCODE_DPAD_LEFT
                || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
            // In fullscreen with the panel closed, all four arrows are consumed: left and right
            // seek, while up and down do nothing. Otherwise the base class handles the key.
            if (isIfCurrentIsFullscreen() && ll_video_set_layout.getVisibility() != View.VISIBLE) {
                if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                    setVideoProgress(keyCode);
                }
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Moves the bar by the seek step, or by 1 when the bar's max is 100 or less. For example, with
     * max 100 and progress 40, a right press gives 41; with progress 60000 and a step of 30000 it
     * gives 90000. Each press cancels the pending commit and schedules a new one a second later,
     * so a burst of presses is committed once, at the final position.
     */
    public void setVideoProgress(int keyCode){
        mHadSeekTouch = true;
        int fastTime = mFastForwardTime;
        if (mProgressBar.getMax() <= 100) fastTime = 1;
        if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
            try {
                this.setKeyCodeVideoProgress(-1f, mProgressBar.getProgress() - fastTime);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
            try {
                this.setKeyCodeVideoProgress(1f, mProgressBar.getProgress() + fastTime);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }



        if (mVideoProgressDisposable != null) {
            mVideoProgressDisposable.dispose();
            mVideoProgressDisposable = null;

        }

        mVideoProgressDisposable = Observable.just(0).delay(1000L, TimeUnit.MILLISECONDS)
                .compose(SchedulerUtils.applyIoSchedulers())
                .compose(SchedulerUtils.applyIoSchedulers())
                .subscribe(integer -> {
                    try {
                        // Commits the seek through the seek bar's stop-tracking handler, then puts
                        // the UI back in the preparing state and closes the dialog.
                        onStopTrackingTouch(mProgressBar);
                        resolveUIState(CURRENT_STATE_PREPAREING);
                        dismissProgressDialog();
                    } catch (Throwable ex) {
                        ex.printStackTrace();
                    }
                }, throwable -> {
                });
        // The delayed commit is passed to the hosting activity's onRxLifeCycle when that activity
        // is an AbsFragmentActivity.
        Context context = AppContext.getContextV7(getContext());
        if (context instanceof AbsFragmentActivity) {
            ((AbsFragmentActivity) context).onRxLifeCycle(mVideoProgressDisposable);
        }
    }

    public void setKeyCodeVideoProgress(float direction, int progress) {
        // Ignored once playback has completed. Otherwise the bar, the time text, the drag label
        // and the progress dialog all show the new position; direction is -1 for back and 1 for
        // forward.
        if (getCurrentState() == CURRENT_STATE_AUTO_COMPLETE) {
            return;
        }
        mProgressBar.setProgress(progress);
        setTextAndProgress(progress);
        setShowDragProgressTextOnSeekBar(true);
        showDragProgressTextOnSeekBar(true, progress);
        showProgressDialog(
                direction,
                CommonUtil.stringForTime(progress),
                progress,
                CommonUtil.stringForTime(totalTimeDuration),
                totalTimeDuration);
    }

    public void toastVideoHdName(String videoHdName) {
        try {
            // Empty names produce no toast. The name is placed into the string resource and the
            // result is parsed as HTML, so markup in that resource is rendered.
            if (!TextUtils.isEmpty(videoHdName)) {
                Toast.makeText(getContext(), Html.fromHtml(String.format(getContext().getString(R.string.switched_video_hd_tip), videoHdName)), Toast.LENGTH_LONG).show();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public void toastSwitchingVideoHdName(String videoHdName) {
        try {
            // Unlike toastVideoHdName, this shows a toast even for an empty or null name.
            Toast.makeText(getContext(), Html.fromHtml(String.format(getContext().getString(R.string.switch_video_hd_tip), videoHdName)), Toast.LENGTH_LONG).show();
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }

    public interface OnControlVideoListener {
        /**
         * 点击切换线路
         *
         * @param itemData
         */
        void onItemHdClick(final CommSwitchBean itemData);

        /**
         * 点击切换视频
         *
         * @param itemData
         */
        void onItemVideoClick(final CommSwitchBean itemData);

        /**
         * 切换到全屏时回调
         */
        public void onDoubleClickTip();

        /**
         * 当前播放状态
         *
         * @param currentState
         */
        void onCurrentState(int currentState);

        /**
         * Called when the center key is pressed twice within 300 ms.
         */
        void onRePlayVideo();
    }


    @Override
    protected void updateStartImage() {
        // The title is hidden first and shown again only when the start button is an ImageView and
        // playback is not in the playing state. The listener hears each state change through this
        // method, but only when the start button is an ImageView.
        tv_ub_title.setVisibility(View.GONE);
        if (mStartButton instanceof ImageView) {
            ImageView imageView = (ImageView) mStartButton;
            if (mCurrentState == CURRENT_STATE_PLAYING) {
                imageView.setImageDrawable(null);
            } else if (mCurrentState == CURRENT_STATE_ERROR) {
                imageView.setImageResource(R.drawable.video_click_play_selector);
                tv_ub_title.setVisibility(View.VISIBLE);
            } else {
                imageView.setImageResource(R.drawable.video_click_play_selector);
                tv_ub_title.setVisibility(View.VISIBLE);
            }
            if (mListener != null) {
                mListener.onCurrentState(mCurrentState);
            }
        }
    }

    @Override
    public void onAutoCompletion() {
        super.onAutoCompletion();


    }


    /**
     * With the Android player, logs its track info as JSON. With the Exo player, overrides
     * renderer 1 to track 0 of the group at index, then flips index. It needs renderer 1 to have
     * at least one track group; otherwise the exception is caught and nothing changes.
     */
    public void getTestTrackSelector() {
        try {
            if (getGSYVideoManager() != null) {
                IPlayerManager playerManager = getGSYVideoManager().getPlayer();
                if (playerManager.getMediaPlayer() instanceof AndroidMediaPlayer) {
                    LogUtils.i("LiveControlVideo=", JSON.toJSONString(((AndroidMediaPlayer) playerManager.getMediaPlayer()).getTrackInfo()));
                } else if (playerManager.getMediaPlayer() instanceof IjkExo2MediaPlayer) {
                    DefaultTrackSelector trackSelector = (DefaultTrackSelector) (((IjkExo2MediaPlayer) playerManager.getMediaPlayer()).getTrackSelector());
                    if (trackSelector != null) {
                        MappingTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
                        if (mappedTrackInfo != null) {
                            mappedTrackInfo.getTrackGroups(1).get(0);
                            // 渲染器 1 的轨道组在 0 和 1 之间轮流切换
                            trackSelector.setParameters(trackSelector.buildUponParameters().setSelectionOverride(1, mappedTrackInfo.getTrackGroups(1), new DefaultTrackSelector.SelectionOverride(index, 0)));
                            if (index == 0) {
                                index = 1;
                            } else {
                                index = 0;
                            }
                        }
                    }

                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Kept across calls and starts at 0, so the first override selects group 0.
     */
    int index = 0;
}
