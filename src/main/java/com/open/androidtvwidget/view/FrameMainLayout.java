/*
 * A FrameLayout that draws a reflection of itself below its bounds and lets a WidgetTvViewBring
 * helper decide the child drawing order. On a draw with reflection enabled it looks up a bitmap in
 * the shared BitmapMemoryCache under a per-instance key. If none is there, it renders its own
 * content flipped into a new bitmap, masks it with a vertical gradient and caches it. Later draws
 * reuse the cached bitmap, and detaching removes the entry. Reflection settings come from the
 * reflectItemView XML attributes.
 */
package com.open.androidtvwidget.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.weltevel.tv.R;
import com.open.androidtvwidget.cache.BitmapMemoryCache;

public class FrameMainLayout extends FrameLayout {

    private Paint mRefPaint = null;
    private int mRefHeight = DEFUALT_REFHEIGHT;
    private int mRefTop = 10;
    private boolean mIsReflection = false;
    private int mRefleSpacing = 0;// 倒影间距, 如果是负数, 就会重叠.
    private BitmapMemoryCache mBitmapMemoryCache = BitmapMemoryCache.getInstance();

    /**
     * Each instance has its own key, so each caches its own reflection. Detaching it drops that
     * one.
     */
    private String mViewCacheID = "ReflectionCache" + hashCode();
    WidgetTvViewBring mWidgetTvViewBring;

    private final static int DEFUALT_REFHEIGHT = 200;

    public FrameMainLayout(Context context) {
        this(context, null);
    }

    public FrameMainLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FrameMainLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    private void init(final Context context, AttributeSet attrs) {
        // The framework consults getChildDrawingOrder only when this is enabled, so without it the
        // helper's ordering below has no effect.
        this.setChildrenDrawingOrderEnabled(true);
        mWidgetTvViewBring = new WidgetTvViewBring(this);
        // A ViewGroup that will not draw can have its draw(Canvas) skipped, so this keeps the
        // overridden draw running.
        this.setWillNotDraw(false);
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.reflectItemView);
            mIsReflection = typedArray.getBoolean(R.styleable.reflectItemView_reflectionEnable, false);
            // The dimensions come back in pixels and are truncated to int, and the defaults 200
            // and 10 are used as raw pixels.
            mRefHeight = (int) typedArray.getDimension(R.styleable.reflectItemView_reflectionHeight, DEFUALT_REFHEIGHT);
            mRefTop = (int) typedArray.getDimension(R.styleable.reflectItemView_reflectionTop, 10);
            typedArray.recycle();
        }
        if (mRefPaint == null) {
            mRefPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            // The paint is built after the attributes because the gradient length is mRefHeight.
            // The color stops sit at 0, 0.1, 0.9 and 1 of that length; with a height of 200 they
            // fall at rows 0, 20, 180 and 200.
            mRefPaint.setShader(new LinearGradient(0, 0, 0, mRefHeight, new int[]{0x55FFFFFF, 0x30FFFFFF, 0x05FFFFFF, 0x00FFFFFF,}, new float[] {
                    0f, 0.1f, 0.9f, 1f }, Shader.TileMode.CLAMP));
            // MULTIPLY with a white source keeps the reflected colors but scales their alpha by
            // the gradient's alpha, fading the reflection downward.
            mRefPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY));
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // After detaching, a re-attached instance finds no cached entry and rebuilds the
        // reflection on its next draw.
        mBitmapMemoryCache.removeImageCache(mViewCacheID);
    }

    /**
     * 重写ViewGroup方法
     */
    public void bringChildToFront(View child) {
        mWidgetTvViewBring.bringChildToFront(this, child);
    }

    /**
     * 重写ViewGroup方法
     */
    protected int getChildDrawingOrder(int childCount, int i) {
        return mWidgetTvViewBring.getChildDrawingOrder(childCount,i);
    }

    @Override
    public void draw(Canvas canvas) {
        // Failures here are only printed. super.draw below still runs, so the view itself is
        // always drawn even when the reflection is not.
        try {
            if (canvas != null && mIsReflection) {
                Bitmap reflectBitmap = mBitmapMemoryCache.getBitmapFromMemCache(mViewCacheID);
                if (reflectBitmap == null) {
                    // If the width or mRefHeight is 0, createBitmap throws and the catch skips the
                    // reflection for that frame, so nothing is cached and the next draw tries
                    // again.
                    reflectBitmap = Bitmap.createBitmap(getWidth(), mRefHeight, Bitmap.Config.ARGB_8888);
                    Canvas refCanvas = new Canvas(reflectBitmap);
                    // Drawing goes to an offscreen layer limited to rows from mRefTop to the view
                    // height, and that layer is composited into the bitmap on restore.
                    refCanvas.saveLayer(new RectF(0, mRefTop, getWidth(), getHeight()), new Paint(
                            Paint.ANTI_ALIAS_FLAG), Canvas.ALL_SAVE_FLAG);
                    drawReflection(refCanvas);
                    refCanvas.restore();
                    mBitmapMemoryCache.addBitmapToMemoryCache(mViewCacheID, reflectBitmap);
                }
                canvas.save();
                // The origin moves to the view's bottom plus the spacing, then the bitmap goes
                // mRefTop lower. For example, a height of 300, spacing 0 and a top of 10 put it at
                // y 310.
                canvas.translate(0, getHeight()+mRefleSpacing);
                canvas.drawBitmap(reflectBitmap, 0, mRefTop, null);
                canvas.restore();
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        // The reflection is drawn before the view's own content, so the content paints over any
        // overlap caused by a negative spacing.
        super.draw(canvas);
    }

    /**
     * The flip maps source row y to height minus y, so the bottom row lands at 0. The clip then
     * keeps only the bottom mRefHeight rows: with a height of 300 and mRefHeight 200, rows 100 to
     * 300 are shown, with row 300 on top. The gradient rect then fades them.
     */
    public void drawReflection(Canvas canvas) {
        canvas.save();
        canvas.clipRect(0, 0, getWidth(), mRefHeight);
        canvas.save();
        canvas.scale(1, -1);// 垂直翻转
        canvas.translate(0, -getHeight());// 平移图片原始高度，刚好到倒影位置
        // This calls FrameLayout's draw, not the override, so it does not recurse into the
        // reflection logic.
        super.draw(canvas);
        canvas.restore();
        canvas.drawRect(0,0, getWidth(), mRefHeight, mRefPaint);
        canvas.restore();

    }
}
