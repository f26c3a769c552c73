/*
 * Draws a moving diagonal band of light over an image while the view is selected. setSelected
 * starts or ends an ObjectAnimator that drives the shimmerTranslate property from -1 to 1, and
 * each change redraws the view. onDrawShimmer then shifts a linear gradient across the frame by
 * that fraction of its width and height. The animator's start and end callbacks switch drawing on
 * and off through setShimmerAnimating, which also builds the gradient from the frame size kept by
 * onSizeChanged. Animators are created once per tag key in mCache and reused on later starts.
 */
package com.weltevel.tv.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.ArrayMap;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.view.ViewCompat;

import java.lang.ref.WeakReference;

public class LightImageView extends AppCompatImageView {

    /**
     * 光束颜色
     */
    protected int mShimmerColor = 0x66ffffff;

    /**
     * mFrameRectF holds the view's full bounds from onSizeChanged; mTempRectF is a working copy
     * taken from it before each use.
     */
    protected RectF mFrameRectF;
    protected RectF mTempRectF;

    private Matrix mShimmerGradientMatrix;
    private LinearGradient mShimmerLinearGradient;
    private Paint mShimmerPaint;

    public LightImageView(Context context) {
        super(context);
        init();
    }

    public LightImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LightImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        mFrameRectF = new RectF();
        mTempRectF = new RectF();
        mShimmerGradientMatrix = new Matrix();
        mShimmerPaint = new Paint();
    }

    /**
     * 绘制一道光
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        onDrawShimmer(canvas);
    }

    protected void onDrawShimmer(Canvas canvas) {
        if (mShimmerAnimating) {
            canvas.save();
            mTempRectF.set(mFrameRectF);
            //设置光束斜带的起始位置，也就是平移效果
            float translateX = mTempRectF.width() * mShimmerTranslate;
            float translateY = mTempRectF.height() * mShimmerTranslate;
            // As t goes from -1 to 1, the gradient moves from one full frame up and to the left to
            // one full frame down and to the right, so its middle crosses the view diagonally; at
            // t = 0 it sits centred on the view.
            mShimmerGradientMatrix.setTranslate(
                    translateX,
                    translateY);
            mShimmerLinearGradient.setLocalMatrix(mShimmerGradientMatrix);
            // Zero corner radii make this a plain rectangle over the whole frame, painted with the
            // shifted gradient.
            canvas.drawRoundRect(mTempRectF, 0, 0, mShimmerPaint);
            canvas.restore();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The frame size is only read when the gradient is built in setShimmerAnimating, so a
        // resize during a sweep keeps the old gradient until the next start.
        if (w != oldw || h != oldh) {
            //设置绘制光束的区域
            mFrameRectF.set(0, 0, w, h);
        }
    }

    /**
     * 是否正在绘制Shimmer,用于绘制bitmap后判断是否需要绘制shimmer
     */
    private boolean mShimmerAnimating = false;

    /**
     * 设置结合{@link LinearGradient}为静态值绘制滑动动态光效
     * 是否正在绘制Shimmer,用于绘制bitmap后判断是否需要绘制shimmer
     *
     * @param animating 是否正在绘制Shimmer
     */
    void setShimmerAnimating(boolean animating) {
        mShimmerAnimating = animating;
        // Turning drawing on rebuilds the gradient to fit the current frame; turning it off just
        // stops onDrawShimmer from painting.
        if (mShimmerAnimating) {
            mTempRectF.set(mFrameRectF);
            //标准的线性渐现颜色组合,可以根据需求更改颜色值，0f,0.2f,0.5f,0.8f,1f 为线性梯度渐变模式。
            mShimmerLinearGradient = new LinearGradient(
                    0, 0, mTempRectF.width(), mTempRectF.height(),
                    new int[]{0xffffff, 0x1affffff, mShimmerColor, 0x1affffff, 0xffffff},
                    new float[]{0f, 0.2f, 0.5f, 0.8f, 1f}, Shader.TileMode.CLAMP);
            mShimmerPaint.setShader(mShimmerLinearGradient);
        }
    }

    /**
     * 光束绘制到view的平移值，用于动画的最后返回值，动态绘制光束在view中的位置，实现平移。
     * 最好使用属性动画，可以进行暂停重启和自定义更多效果。
     */
    private float mShimmerTranslate = 0;

    /**
     * 只在Property属性动画中调用
     * 设置结合{@link LinearGradient}为动态值绘制滑动动态光影效果
     * Setter并invalidate这个View中光束值
     */
    public void setShimmerTranslate(float mShimmerTranslate) {
        // Redraws only when the value really changes, scheduled for the next animation frame.
        if (this.mShimmerTranslate != mShimmerTranslate) {
            this.mShimmerTranslate = mShimmerTranslate;
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    /**
     * 只在Property属性动画中调用 Getter
     */
    @SuppressWarnings("unused")
    public float getShimmerTranslate() {
        return mShimmerTranslate;
    }

    private WeakReference<ObjectAnimator> mShimmerAnimWeakR = null;

    /**
     *  开始动画
     */
    public void startShimmerAnimator() {
        if (getShimmerAnimWeakR() == null) {
            // ObjectAnimator resolves "shimmerTranslate" to setShimmerTranslate and
            // getShimmerTranslate by name, so those methods must keep these names and stay public.
            final ObjectAnimator animator = ofFloat("ShimmerAnimator",
                    this, "shimmerTranslate", -1, 1);
            animator.setInterpolator(new LinearInterpolator());
            animator.setDuration(1_000);
            animator.setStartDelay(400);
            // The listener is added only when the animator is first wired here; mCache keeps the
            // animator strongly reachable, so the weak reference stays set and later calls go
            // straight to start.
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    setShimmerAnimating(true);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    setShimmerAnimating(false);
                }
            });
            mShimmerAnimWeakR = new WeakReference<>(animator);
        }
        if (getShimmerAnimWeakR() != null) {
            getShimmerAnimWeakR().start();
        }
    }

    public ObjectAnimator getShimmerAnimWeakR() {
        return mShimmerAnimWeakR != null ? mShimmerAnimWeakR.get() : null;
    }

    public void endShimmerAnimator() {
        if (getShimmerAnimWeakR() != null) {
            // end() jumps to the final value and fires onAnimationEnd, which turns the shimmer
            // drawing off.
            getShimmerAnimWeakR().end();
        }
    }

    private final ArrayMap<Object, Animator> mCache = new ArrayMap<>();

    /**
     * Reuses the animator stored for tagKey and resets its target, property and values, so
     * repeated calls with one key share one animator.
     */
    public ObjectAnimator ofFloat(Object tagKey, Object target, String propertyName, float... values) {
        final ObjectAnimator objectAnimator = getAnimatorsOfFloat(tagKey);
        objectAnimator.setTarget(target);
        objectAnimator.setPropertyName(propertyName);
        objectAnimator.setFloatValues(values);
        return objectAnimator;
    }

    private ObjectAnimator getAnimatorsOfFloat(Object tagKey) {
        ObjectAnimator objectAnimator;
        if (!mCache.containsKey(tagKey)) {
            // A new animator is created on this view once per key and is then reconfigured by
            // ofFloat.
            objectAnimator = ObjectAnimator.ofFloat(this, "dd", 1);
            mCache.put(tagKey, objectAnimator);
        } else {
            objectAnimator = (ObjectAnimator) mCache.get(tagKey);
        }
        return objectAnimator;
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        // Selection is the trigger: selecting starts the sweep and deselecting ends it.
        if (selected) {
            startShimmerAnimator();
        } else {
            endShimmerAnimator();
        }
    }
}
