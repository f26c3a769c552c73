/*
 * A ConstraintLayout that draws a reflection image under itself and reacts to focus.
 * ReverseBitmapUtils builds the reflection from a resource set in XML or through
 * setReflectionResource. The bitmap is held only by a WeakReference, so it is rebuilt whenever it
 * has been collected; it is drawn before the content and recycled on detach. The view's own focus
 * handler marks direct children selected, brings the view to the front when focused, and forwards
 * the event to the one listener registered with addOnFocusChangeListener.
 */
package com.open.androidtvwidget.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.weltevel.tv.R;
import com.open.androidtvwidget.utils.ReverseBitmapUtils;

import java.lang.ref.WeakReference;

/**
 * 约束布局，xml 配置使用.
 * 显示倒影.
 */
public class ReflectionFocusConstrainLayout extends ConstraintLayout implements View.OnFocusChangeListener {

    private int mRefHeight = DEFAULT_REF_HEIGHT;
    private int mRefTop = 0;
    private boolean mIsReflection = false;
    private WeakReference<Bitmap> reflectBitmap = null;
    /**
     * A value of 0 means no reflection resource, and onDrawReflectBitmap then draws nothing.
     */
    private int reflectionResId;

    private final static int DEFAULT_REF_HEIGHT = 160;

    public ReflectionFocusConstrainLayout(Context context) {
        this(context, null);
    }

    public ReflectionFocusConstrainLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ReflectionFocusConstrainLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Clearing this flag keeps the overridden draw from being skipped, which it could be for a
        // ViewGroup that will not draw.
        this.setWillNotDraw(false);
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.reflectItemView);
            mIsReflection = typedArray.getBoolean(R.styleable.reflectItemView_reflectionEnable, false);
            mRefHeight = (int) typedArray.getDimension(R.styleable.reflectItemView_reflectionHeight,
                    DEFAULT_REF_HEIGHT);
            mRefTop = (int) typedArray.getDimension(R.styleable.reflectItemView_reflectionTop, 0);
            reflectionResId = typedArray.getResourceId(R.styleable.reflectItemView_reflectionRes, 0);
            typedArray.recycle();
        }
        // Calling setOnFocusChangeListener again would replace this handler;
        // addOnFocusChangeListener forwards through it instead.
        this.setOnFocusChangeListener(this);
    }

    /**
     * 代码设置 倒影是否显示.
     * @param isShowReflect true 显示倒影.
     */
    public void setReflectionEnable(boolean isShowReflect) {
        // This only sets the flag and does not invalidate, so the change shows on the next redraw.
        mIsReflection = isShowReflect;
    }

    /**
     * 代码设置 倒影图片 Res .
     */
    public void setReflectionResource(int resId) {
        // A bitmap already held keeps being drawn until it is collected or recycled; only after
        // that does the next draw decode this new resource.
        reflectionResId = resId;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        try {
            if (reflectBitmap != null && reflectBitmap.get() != null &&
                    !reflectBitmap.get().isRecycled()) {
                // Recycling and then dropping the reference means the next draw after re-attaching
                // decodes a fresh bitmap.
                reflectBitmap.get().recycle();
                reflectBitmap = null;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void draw(Canvas canvas) {
        // 在 super.draw(canvas) 之前绘制倒影 Bitmap.
        onDrawReflectBitmap(canvas);
        super.draw(canvas);
    }

    private void onDrawReflectBitmap(Canvas canvas) {
        try {
            if (canvas == null || !mIsReflection || reflectionResId == 0) {
                return;
            }
            canvas.save();
            try {
                int itemWidth = getWidth();
                int itemHeight = getHeight();
                // Only the weak reference holds the bitmap, so it can be collected between frames,
                // and then it is rebuilt at the current width.
                if (reflectBitmap == null || reflectBitmap.get() == null) {
                    if (reflectBitmap != null) {
                        reflectBitmap = null;
                    }
                    // Any exception from decoding or scaling is printed by the inner catch, and
                    // the restore below still balances the save.
                    Bitmap reflectBitmapTemp = ReverseBitmapUtils.getReverseBitmapById(getContext(),
                            reflectionResId, itemWidth, mRefHeight);
                    reflectBitmap = new WeakReference<Bitmap>(reflectBitmapTemp);
                }
                if (reflectBitmap.get() != null) {
                    // 平移到原始图片下方
                    canvas.translate(0, itemHeight);
                    // For example, a height of 200 and an mRefTop of 0 put the reflection's top
                    // edge at y 200, just under the view.
                    canvas.drawBitmap(reflectBitmap.get(), 0, mRefTop, null);
                }
            } catch (Throwable ex) {
                ex.printStackTrace();
            }
            canvas.restore();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Only direct children get the selected state; deeper descendants keep their own state.
        if ((v instanceof ViewGroup)) {
            ViewGroup contentView = (ViewGroup)v;
            for (int i = 0; i < contentView.getChildCount(); i++) {
                View childView = contentView.getChildAt(i);
                childView.setSelected(hasFocus);
            }
        }
        if (hasFocus) {
            // bringToFront moves this view to the end of its parent's child list, so it draws
            // after its siblings.
            bringToFront();
        }
        if (mOnFocusChangeListener != null) {
            mOnFocusChangeListener.onFocusChange(v, hasFocus);
        }
    }

    private OnFocusChangeListener mOnFocusChangeListener;

    public void addOnFocusChangeListener(OnFocusChangeListener l) {
        // There is a single slot, so a second call replaces the first listener, and passing null
        // stops forwarding.
        mOnFocusChangeListener = l;
    }

}
