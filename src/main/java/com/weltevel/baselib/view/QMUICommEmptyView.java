/*
 * Overlay frame that shows a spinner, a message or an action button by switching child visibility.
 * init inflates the layout and caches the three children, which the other methods use without null
 * checks. The show variants run setLoadingShowing first, which resets title and button to GONE.
 * setTitleText and setButton then reveal them only for non-empty text, and a final show() makes
 * the frame visible again.
 */
package com.weltevel.baselib.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ubdata.uvod.R;

public class QMUICommEmptyView extends FrameLayout {

    private ProgressBar mLoadingView;
    private TextView mTitleTextView;
    protected Button mButton;

    public QMUICommEmptyView(Context context) {
        this(context, null);
    }

    public QMUICommEmptyView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public QMUICommEmptyView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Runs from the constructor, so an override of getLayoutResId is called before subclass fields
     * are set, and its layout must contain all three ids.
     */
    private void init() {
        LayoutInflater.from(getContext()).inflate(getLayoutResId(), this, true);
        mLoadingView = (ProgressBar) findViewById(R.id.empty_view_loading);
        mTitleTextView = (TextView) findViewById(R.id.empty_view_title);
        mButton = (Button) findViewById(R.id.empty_view_button);
    }

    /**
     * 显示"正在加载UI"的方法
     *
     * @param loading         true显示正在加载UI ,false 为显示视图
     * @param titleText       正在加载下面的提示文本
     * @param buttonText      提示文本下面的button文本
     * @param onClickListener button的点击事件
     */
    public void show(boolean loading, String titleText, String buttonText, OnClickListener onClickListener) {
        setLoadingShowing(loading);
        setTitleText(titleText);
        setButton(buttonText, onClickListener);
        // Needed because setLoadingShowing(false) calls hide(), which leaves the whole frame GONE.
        show();
    }

    public void show(boolean loading) {
        setLoadingShowing(loading);
        setTitleText(null);
        setButton(null, null);
        show();
    }

    /**
     * An empty titleText leaves a visible frame with no spinner, title or button.
     */
    public void show(String titleText) {
        setLoadingShowing(false);
        setTitleText(titleText);
        setButton(null, null);
        show();
    }

    /**
     * view 显示
     */
    public void show() {
        setVisibility(VISIBLE);
    }

    /**
     * view 影藏
     */
    public void hide() {
        setVisibility(GONE);
        setTitleText(null);
        setButton(null, null);
    }

    /**
     * 设置是否为正在加载UI
     */
    public void setLoadingShowing(boolean loadingShowing) {
        try {
            if (loadingShowing) {
                show();
                mLoadingView.setVisibility(VISIBLE);
            } else {
                // Calling setLoadingShowing(false) on its own therefore hides the whole view, not
                // only the spinner.
                hide();
                mLoadingView.setVisibility(GONE);
            }
            // Title and button always start hidden here, and callers re-show them afterwards.
            mTitleTextView.setVisibility(GONE);
            mButton.setVisibility(GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setTitleText(String titleText) {
        mTitleTextView.setText(titleText);
        // Null or empty text hides the title instead of leaving a blank line.
        mTitleTextView.setVisibility(TextUtils.isEmpty(titleText) ? GONE : VISIBLE);
    }

    public void setButton(String buttonText, OnClickListener onClickListener) {
        if (!TextUtils.isEmpty(buttonText)) {
            mButton.setText(buttonText);
            mButton.setVisibility(View.VISIBLE);
            mButton.setOnClickListener(onClickListener);
        } else {
            // Hides the button but keeps any previous listener attached.
            mButton.setVisibility(View.GONE);
        }
    }

    public void setEmptyView() {
        show();
        mLoadingView.setVisibility(View.GONE);
        setTitleText(getContext().getString(R.string.no_data_tip));
    }

    public void setEmptyView(OnClickListener onClickListener) {
        show();
        mLoadingView.setVisibility(View.GONE);
        setTitleText(getContext().getString(R.string.no_data_tip));
        // Shown with whatever text the button already has, because no text is set here.
        mButton.setVisibility(VISIBLE);
        mButton.setOnClickListener(onClickListener);
    }

    public void setError(String errorText, OnClickListener onClickListener) {
        show();
        mLoadingView.setVisibility(View.GONE);
        setTitleText(errorText);
        mButton.setVisibility(VISIBLE);
        mButton.setOnClickListener(onClickListener);
    }

    public boolean isLoading() {
        // Reads only the spinner, and hide() leaves the spinner untouched, so this can return true
        // while the frame is GONE.
        return mLoadingView.getVisibility() == VISIBLE;
    }

    public int getLayoutResId() {
        return R.layout.qmui_comm_empty_view;
    }

    /**
     * Returning true consumes every touch, so views beneath the overlay do not receive it.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return true;
    }
}
