/*
 * A focusable container that sweeps its child iv_light horizontally across itself each time it
 * gains focus, and stops the sweep when focus is lost. onFinishInflate finds the child and
 * stretches it to full height. The focus listener set in init calls move or remove, and move
 * builds a new animator on every focus gain. The layout also implements Checkable: it adds the
 * checked state to its drawable state so that state-list drawables can react to it.
 */
package com.weltevel.tv.view;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.Checkable;
import android.widget.RelativeLayout;

import com.weltevel.tv.R;

public class ImgLightLayout2 extends RelativeLayout implements View.OnFocusChangeListener, Checkable {
    /**
     * Animator from the latest focus gain; remove cancels only this one.
     */
    private ValueAnimator valueAnimator;
    private View iv_light;
    private final String TAG = "ImgLightLayout2";

    public ImgLightLayout2(Context context) {
        this(context, null);
    }

    public ImgLightLayout2(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ImgLightLayout2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setFocusable(true);
        setOnFocusChangeListener(this);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Needs a child with id iv_light in the inflated content; that child is made as tall as
        // this layout.
        iv_light = findViewById(R.id.iv_light);
        ViewGroup.LayoutParams layoutParams = iv_light.getLayoutParams();
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        iv_light.setLayoutParams(layoutParams);

    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {

        if (v == null) {
            return;
        }

        if (hasFocus) {
            Log.e(TAG, "onFocusChange: ");
            move(iv_light);
        } else {
            remove();
        }
    }

    private void move(final View iv_light) {
        if (iv_light == null) {
            return;
        }
        final int width = getWidth();
        // Runs from 30 px beyond the left edge to 30 px beyond the right edge, so the light enters
        // and leaves fully outside the view.
        valueAnimator = ValueAnimator.ofFloat(Integer.valueOf(-width - 30).floatValue(), Integer.valueOf(width + 30).floatValue());
        valueAnimator.addUpdateListener((ValueAnimator valueAnimator) -> {
            float value = (float) valueAnimator.getAnimatedValue();
            iv_light.setTranslationX(value);
            float alpha = value / width;
            Log.e(TAG, "onFocusChange: ");
        });
        // The light is visible only while the sweep runs; a cancel from remove also ends the
        // animator, so onAnimationEnd hides it in that case too.
        valueAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                iv_light.setVisibility(VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                iv_light.setVisibility(INVISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        valueAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        // Scales 1500 ms by a quarter for each 355 px of width, using integer division: width 355
        // gives 1500 ms, 710 gives 1875 ms, 500 still gives 1500 ms, and anything under 355 gives
        // 1125 ms.
        float duration = 1500f * (1 + (((width / 355) - 1) * 0.25F));
        valueAnimator.setDuration(Float.valueOf(duration).longValue());
        // The sweep starts 300 ms after focus lands.
        valueAnimator.setStartDelay(300);
        valueAnimator.start();
    }

    private void remove() {
        if (valueAnimator != null) {
            valueAnimator.cancel();
        }
    }

    //-----------------------------------------------Checkable-----------------------------------------------//
    private static final int[] CHECKED_STATE_SET = {
            android.R.attr.state_checked
    };
    private boolean mChecked;

    @Override
    protected int[] onCreateDrawableState(final int extraSpace) {
        // Requests one extra slot so that state_checked can be merged into the array without
        // overflowing it.
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        if (isChecked()) {
            mergeDrawableStates(drawableState, CHECKED_STATE_SET);
        }
        return drawableState;
    }

    @Override
    public void setChecked(final boolean checked) {
        mChecked = checked;
        // refreshDrawableState makes onCreateDrawableState run again with the new value.
        refreshDrawableState();
    }

    @Override
    public boolean isChecked() {
        return mChecked;
    }

    @Override
    public void toggle() {
        mChecked = !mChecked;
        refreshDrawableState();
    }


}
