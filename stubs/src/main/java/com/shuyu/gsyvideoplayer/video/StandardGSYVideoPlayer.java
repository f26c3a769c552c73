// Stand-in for GSYVideoPlayer's StandardGSYVideoPlayer (com.shuyu.gsyvideoplayer.video), flattened into one
// FrameLayout. It decodes and renders nothing: "playing" is a clock. Prepare is posted to the main looper, every
// stand-in video lasts STUB_DURATION ms, the position advances with SystemClock.uptimeMillis() times the speed,
// and the end is posted as a delayed message. A null/empty URL or one with an unsupported scheme gives onPlayError.
package com.shuyu.gsyvideoplayer.video;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.listener.VideoAllCallBack;
import com.shuyu.gsyvideoplayer.render.GSYRenderView;
import com.shuyu.gsyvideoplayer.utils.Debuger;
import com.shuyu.gsyvideoplayer.video.base.GSYVideoViewBridge;
import com.ubdata.uvod.R;

import java.util.Locale;
import java.util.Map;

/**
 * 播放器视图。布局 getLayoutId() 中按 id 取：start（开始按钮）、loading（加载中）、
 * layout_bottom（底部栏，ViewGroup）、progress（进度条 SeekBar，进度为毫秒，准备完成后最大值为时长）。
 */
public class StandardGSYVideoPlayer extends FrameLayout implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    public static final int CURRENT_STATE_NORMAL = 0;
    public static final int CURRENT_STATE_PREPAREING = 1;
    public static final int CURRENT_STATE_PLAYING = 2;
    public static final int CURRENT_STATE_PAUSE = 5;
    public static final int CURRENT_STATE_AUTO_COMPLETE = 6;
    public static final int CURRENT_STATE_ERROR = 7;

    /** 替身视频的时长（毫秒） */
    public static final int STUB_DURATION = 10 * 60 * 1000;

    /** 替身能"播放"的地址前缀 */
    private static final String[] SUPPORTED_PREFIXES = {"http://", "https://", "rtmp://", "rtsp://", "file://", "content://", "/"};

    protected String mUrl;
    protected String mTitle;
    /**
     * Stored only; nothing is fetched, so caching and headers have no effect, unlike the library.
     */
    protected boolean mCache;
    protected Map<String, String> mMapHeadData;
    protected VideoAllCallBack mVideoAllCallBack;

    protected int mCurrentState = CURRENT_STATE_NORMAL;
    protected boolean mIfCurrentIsFullscreen = false;
    protected boolean mNeedShowWifiTip = true;
    protected boolean mShowDragProgressTextOnSeekBar = false;
    protected float mSpeed = 1f;

    protected View mStartButton;
    protected View mLoadingProgressBar;
    protected ViewGroup mBottomContainer;
    public SeekBar mProgressBar;
    protected Dialog mProgressDialog;
    protected TextView mDialogSeekTime;
    /**
     * Never assigned here, so it stays null; the library creates its render view for playback.
     */
    protected GSYRenderView mTextureView;

    protected boolean mHadSeekTouch, mChangePosition, mChangeVolume, mBrightness;

    /** 时长（毫秒），准备完成后有值 */
    protected int totalTimeDuration;

    protected final Handler mHandler = new Handler(Looper.getMainLooper());

    /** 播放时钟：锚点处的位置与锚点时刻 */
    private long mPlayBase;
    private long mPlayBaseTime;

    /** 由 GSYVideoManager.onPause 暂停 */
    private boolean mPauseByManager = false;

    private final Runnable mPrepareRunnable = this::onPrepared;

    private final Runnable mCompleteRunnable = () -> {
        if (mCurrentState == CURRENT_STATE_PLAYING) {
            onAutoCompletion();
        }
    };

    private final Runnable mProgressRunnable = new Runnable() {
        @Override
        public void run() {
            if (mCurrentState == CURRENT_STATE_PLAYING) {
                setTextAndProgress(0);
                mHandler.postDelayed(this, 1000);
            }
        }
    };

    private final Runnable mSeekCompleteRunnable = () -> resolveUIState(mCurrentState);

    public StandardGSYVideoPlayer(Context context, Boolean fullFlag) {
        super(context);
        mIfCurrentIsFullscreen = fullFlag;
        init(context);
    }

    public StandardGSYVideoPlayer(Context context) {
        super(context);
        init(context);
    }

    public StandardGSYVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public int getLayoutId() {
        // Returns 0, so nothing is inflated and the four looked-up views stay null unless a
        // subclass supplies a layout; the library inflates a standard layout.
        return 0;
    }

    protected void init(Context context) {
        if (getLayoutId() != 0) {
            View.inflate(context, getLayoutId(), this);
        }
        mStartButton = findViewById(R.id.start);
        mLoadingProgressBar = findViewById(R.id.loading);
        mBottomContainer = findViewById(R.id.layout_bottom);
        mProgressBar = findViewById(R.id.progress);
        if (mStartButton != null) {
            mStartButton.setOnClickListener(this);
        }
        if (mProgressBar != null) {
            mProgressBar.setMax(100);
            mProgressBar.setOnSeekBarChangeListener(this);
        }
    }

    /**
     * 设置播放地址，回到初始状态
     */
    public boolean setUp(String url, boolean cacheWithPlay, String title) {
        mUrl = url;
        mCache = cacheWithPlay;
        mTitle = title;
        setStateAndUi(CURRENT_STATE_NORMAL);
        return true;
    }

    public void setCacheWithPlay(boolean cacheWithPlay) {
        mCache = cacheWithPlay;
    }

    public void setMapHeadData(Map<String, String> mapHeadData) {
        mMapHeadData = mapHeadData;
    }

    public void setVideoAllCallBack(VideoAllCallBack videoAllCallBack) {
        mVideoAllCallBack = videoAllCallBack;
    }

    /**
     * 开始播放：进入准备中，准备结果在主线程消息里给出
     */
    public void startPlayLogic() {
        mHandler.removeCallbacks(mPrepareRunnable);
        GSYVideoManager.instance().prepare(getContext(), this);
        totalTimeDuration = 0;
        mPlayBase = 0;
        mPauseByManager = false;
        setStateAndUi(CURRENT_STATE_PREPAREING);
        mHandler.post(mPrepareRunnable);
    }

    private void onPrepared() {
        if (mCurrentState != CURRENT_STATE_PREPAREING) {
            return;
        }
        if (!isSupportedUrl(mUrl)) {
            onError();
            return;
        }
        totalTimeDuration = STUB_DURATION;
        if (mProgressBar != null) {
            // From here progress is in milliseconds up to 600 000; the library keeps its bar at
            // 0–100 percent of the duration.
            mProgressBar.setMax(totalTimeDuration);
        }
        anchor(0);
        setStateAndUi(CURRENT_STATE_PLAYING);
        if (mVideoAllCallBack != null) {
            mVideoAllCallBack.onPrepared(mUrl, mTitle, this);
        }
    }

    private static boolean isSupportedUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        String lower = url.toLowerCase(Locale.US);
        for (String prefix : SUPPORTED_PREFIXES) {
            if (lower.startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }

    private void onError() {
        GSYVideoManager.instance().releaseFor(this);
        setStateAndUi(CURRENT_STATE_ERROR);
        if (mVideoAllCallBack != null) {
            mVideoAllCallBack.onPlayError(mUrl, mTitle, this);
        }
    }

    /**
     * 播放到结尾
     */
    public void onAutoCompletion() {
        mPlayBase = totalTimeDuration;
        setStateAndUi(CURRENT_STATE_AUTO_COMPLETE);
        if (mProgressBar != null) {
            mProgressBar.setProgress(mProgressBar.getMax());
        }
        if (mVideoAllCallBack != null) {
            mVideoAllCallBack.onAutoComplete(mUrl, mTitle, this);
        }
    }

    /**
     * 被 GSYVideoManager 停下（别的播放器开始播放或释放全部）
     */
    public void onCompletion() {
        mHandler.removeCallbacks(mPrepareRunnable);
        mPlayBase = 0;
        totalTimeDuration = 0;
        setStateAndUi(CURRENT_STATE_NORMAL);
    }

    /**
     * 释放播放，回到初始状态
     */
    public void release() {
        GSYVideoManager.instance().releaseFor(this);
        onCompletion();
    }

    /**
     * 开始按钮：初始/出错/播完时开始播放，播放中暂停，暂停时继续
     */
    public void clickStartIcon() {
        if (TextUtils.isEmpty(mUrl)) {
            return;
        }
        switch (mCurrentState) {
            case CURRENT_STATE_NORMAL:
            case CURRENT_STATE_ERROR:
            case CURRENT_STATE_AUTO_COMPLETE:
                startPlayLogic();
                break;
            case CURRENT_STATE_PLAYING:
                pause();
                break;
            case CURRENT_STATE_PAUSE:
                resume();
                break;
            default:
                break;
        }
    }

    private void pause() {
        anchor(clockPosition());
        setStateAndUi(CURRENT_STATE_PAUSE);
    }

    private void resume() {
        mPlayBaseTime = SystemClock.uptimeMillis();
        setStateAndUi(CURRENT_STATE_PLAYING);
    }

    public void onVideoPause() {
        if (mCurrentState == CURRENT_STATE_PLAYING) {
            pause();
            mPauseByManager = true;
        }
    }

    public void onVideoResume() {
        if (mPauseByManager && mCurrentState == CURRENT_STATE_PAUSE) {
            resume();
        }
        mPauseByManager = false;
    }

    /**
     * 跳到指定位置（毫秒），准备完成前忽略
     */
    public void seekTo(long position) {
        if (mCurrentState != CURRENT_STATE_PLAYING && mCurrentState != CURRENT_STATE_PAUSE) {
            return;
        }
        anchor(Math.max(0, Math.min(position, totalTimeDuration)));
        scheduleClock();
        setTextAndProgress(0);
        mHandler.post(mSeekCompleteRunnable);
    }

    public int getDuration() {
        return totalTimeDuration;
    }

    /**
     * 当前位置（毫秒），只在播放中和暂停时有值
     */
    public long getCurrentPositionWhenPlaying() {
        if (mCurrentState == CURRENT_STATE_PLAYING || mCurrentState == CURRENT_STATE_PAUSE) {
            return clockPosition();
        }
        return 0;
    }

    public int getCurrentState() {
        return mCurrentState;
    }

    public boolean isInPlayingState() {
        return mCurrentState == CURRENT_STATE_PREPAREING
                || mCurrentState == CURRENT_STATE_PLAYING
                || mCurrentState == CURRENT_STATE_PAUSE;
    }

    /**
     * soundTouch is ignored and speed only scales the clock. The clock is re-anchored first so the
     * position holds: 60 000 ms at 1x stays 60 000 at 2x, then gains 2 ms per ms.
     */
    public void setSpeedPlaying(float speed, boolean soundTouch) {
        anchor(clockPosition());
        mSpeed = speed;
        scheduleClock();
    }

    public void setNeedShowWifiTip(boolean needShowWifiTip) {
        mNeedShowWifiTip = needShowWifiTip;
    }

    public boolean isIfCurrentIsFullscreen() {
        return mIfCurrentIsFullscreen;
    }

    public void setIfCurrentIsFullscreen(boolean ifCurrentIsFullscreen) {
        mIfCurrentIsFullscreen = ifCurrentIsFullscreen;
    }

    public GSYVideoViewBridge getGSYVideoManager() {
        return GSYVideoManager.instance();
    }

    /**
     * 替身不走网络，网速为 0
     */
    public long getNetSpeed() {
        return 0;
    }

    /**
     * Replaces the decoder's position: base plus elapsed uptime times speed, clamped to
     * 0..duration; e.g. base 60 000 with 5 000 ms elapsed at 1.5x gives 67 500.
     */
    private long clockPosition() {
        long position = mPlayBase;
        if (mCurrentState == CURRENT_STATE_PLAYING) {
            position += (long) ((SystemClock.uptimeMillis() - mPlayBaseTime) * mSpeed);
        }
        return Math.max(0, Math.min(position, totalTimeDuration));
    }

    private void anchor(long position) {
        mPlayBase = position;
        mPlayBaseTime = SystemClock.uptimeMillis();
    }

    /** 播放中：排好播完消息和每秒的进度刷新 */
    private void scheduleClock() {
        mHandler.removeCallbacks(mCompleteRunnable);
        mHandler.removeCallbacks(mProgressRunnable);
        if (mCurrentState == CURRENT_STATE_PLAYING) {
            // e.g. at 540 000 of 600 000 ms with speed 2, the end fires after ceil(60 000 / 2) =
            // 30 000 ms.
            mHandler.postDelayed(mCompleteRunnable, (long) Math.ceil((totalTimeDuration - clockPosition()) / mSpeed));
            mHandler.postDelayed(mProgressRunnable, 1000);
        }
    }

    protected void setStateAndUi(int state) {
        mCurrentState = state;
        Debuger.printfLog("state " + state + " " + mUrl);
        scheduleClock();
        if (state != CURRENT_STATE_PLAYING && state != CURRENT_STATE_PAUSE) {
            dismissProgressDialog();
        }
        setTextAndProgress(0);
        resolveUIState(state);
        updateStartImage();
    }

    protected void resolveUIState(int state) {
        switch (state) {
            case CURRENT_STATE_NORMAL:
                changeUiToNormal();
                break;
            case CURRENT_STATE_PREPAREING:
                changeUiToPreparingShow();
                break;
            case CURRENT_STATE_PLAYING:
            case CURRENT_STATE_PAUSE:
                changeUiToPlayingShow();
                break;
            case CURRENT_STATE_AUTO_COMPLETE:
            case CURRENT_STATE_ERROR:
                changeUiToCompleteShow();
                break;
            default:
                break;
        }
    }

    protected void changeUiToNormal() {
        setViewShowState(mStartButton, VISIBLE);
        setViewShowState(mLoadingProgressBar, GONE);
        setViewShowState(mBottomContainer, INVISIBLE);
    }

    protected void changeUiToPreparingShow() {
        setViewShowState(mStartButton, INVISIBLE);
        setViewShowState(mLoadingProgressBar, VISIBLE);
        setViewShowState(mBottomContainer, INVISIBLE);
    }

    protected void changeUiToPlayingShow() {
        setViewShowState(mStartButton, VISIBLE);
        setViewShowState(mLoadingProgressBar, GONE);
        setViewShowState(mBottomContainer, VISIBLE);
    }

    protected void changeUiToCompleteShow() {
        setViewShowState(mStartButton, VISIBLE);
        setViewShowState(mLoadingProgressBar, GONE);
        setViewShowState(mBottomContainer, INVISIBLE);
    }

    protected void setViewShowState(View view, int visibility) {
        if (view != null) {
            view.setVisibility(visibility);
        }
    }

    /**
     * 开始按钮的图标随状态变化；替身没有图标资源，由子类设置
     */
    protected void updateStartImage() {
    }

    /**
     * 按播放位置刷新进度条（拖动中不刷新）。secProgress 为缓冲进度，替身不缓冲
     */
    protected void setTextAndProgress(int secProgress) {
        if (mProgressBar == null || mHadSeekTouch) {
            return;
        }
        // Only the bar moves; unlike the library, no current or total time text is updated.
        mProgressBar.setProgress((int) clockPosition());
    }

    public void setShowDragProgressTextOnSeekBar(boolean showDragProgressTextOnSeekBar) {
        mShowDragProgressTextOnSeekBar = showDragProgressTextOnSeekBar;
    }

    /**
     * 拖动进度时在进度条上显示时间；替身的进度条不画文字
     */
    protected void showDragProgressTextOnSeekBar(boolean fromUser, int progress) {
    }

    /**
     * 拖动预览：一个不抢焦点的小窗显示 "目标时间 / 总时长"
     */
    protected void showProgressDialog(float deltaX, String seekTime, int seekTimePosition, String totalTime, int totalTimeDuration) {
        // deltaX, seekTimePosition and totalTimeDuration are ignored; only text like "01:30 /
        // 10:00" shows, whereas the library's dialog adds a progress bar and icon.
        if (mProgressDialog == null) {
            mDialogSeekTime = new TextView(getContext());
            mDialogSeekTime.setPadding(24, 12, 24, 12);
            mProgressDialog = new Dialog(getContext());
            mProgressDialog.setContentView(mDialogSeekTime);
            mProgressDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                    | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            mProgressDialog.getWindow().setGravity(Gravity.CENTER);
        }
        mDialogSeekTime.setText(String.format("%s / %s", seekTime, totalTime));
        if (!mProgressDialog.isShowing()) {
            mProgressDialog.show();
        }
    }

    protected void dismissProgressDialog() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
    }

    /** 替身不处理触摸手势 */
    protected void touchSurfaceMoveFullLogic(float absDeltaX, float absDeltaY) {
    }

    /**
     * Empty: tapping never shows or hides the controls as it does in the library.
     */
    protected void onClickUiToggle() {
    }

    /**
     * Empty: the mobile-network warning the library can show before playing never appears, so
     * mNeedShowWifiTip changes nothing.
     */
    protected void showWifiDialog() {
    }

    /**
     * Empty: a double tap does not toggle play and pause as in the library.
     */
    protected void touchDoubleUp() {
    }

    @Override
    public void onClick(View v) {
        if (v == mStartButton) {
            clickStartIcon();
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser) {
            showDragProgressTextOnSeekBar(true, progress);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        mHadSeekTouch = true;
    }

    /**
     * 拖动结束：跳到进度条所在位置（毫秒）
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        mHadSeekTouch = false;
        if (mCurrentState == CURRENT_STATE_PLAYING || mCurrentState == CURRENT_STATE_PAUSE) {
            seekTo(seekBar.getProgress());
        }
    }
}
