/*
 * A FrameLayout that marks selection. While selected, it draws a shadow drawable and a border
 * drawable around its measured bounds after its own content. setSelected animates the scale
 * between 1 and 1.09. The drawables and the border width come from the showTvSelectView
 * attributes, with defaults when they are absent. Two flags track the animations in flight and
 * currScale records the last finished scale, so a repeated setSelected with the same value starts
 * nothing new, and a reversed call cancels the opposite animation first.
 */
package com.open.androidtvwidget.view;

import android.animation.Animator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.weltevel.tv.R;

/**
 * 说明: 显示选中焦点, 选中时绘制外阴影和内边框, 并执行缩放动画.
 */
public class ShowTvSelectView extends FrameLayout {

    private Drawable mDrawableShadow;
    private Drawable mDrawableUpRect;

    /**
     * These are the defaults when the view is built without attributes; init reads XML values over
     * them.
     */
    private int shadowBorderResId = R.drawable.item_highlight_border, shadowImageResId = R.drawable.bg_shadow_select;
    /**
     * The distance in pixels that the border extends outward past each edge.
     */
    private int strokeWidth = 5;

    private static final float DEFAULT_SCALE = 1f; //缩放为1 相当于原大小
    private static final int DEFAULT_TRAN_DUR_ANIM = 300;
    private static final float FOCUS_SCALE = 1.09f;

    /**
     * Only the two constants are ever assigned here, so the exact float comparisons in setSelected
     * are reliable.
     */
    private float currScale = DEFAULT_SCALE;
    /**
     * This stays false when the view is built in code without attributes; only the XML path
     * defaults it to true.
     */
    private boolean scaleAnimEnable;
    /**
     * Each flag is set when its animation starts and cleared in that animation's end callback.
     */
    private boolean runBigScale, runSmallerScale;

    public ShowTvSelectView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    public ShowTvSelectView(Context context) {
        this(context, null, 0);
    }

    public ShowTvSelectView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void init(final Context context, AttributeSet attrs) {
        this.setClipChildren(false);
        this.setClipToPadding(false);
        this.setWillNotDraw(false);
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.showTvSelectView);
            // getDimension returns pixels, which are truncated to int here.
            strokeWidth = (int) typedArray.getDimension(R.styleable.showTvSelectView_stroke_up_width, 5f);
            shadowImageResId = typedArray.getResourceId(R.styleable.showTvSelectView_shadowImageResId, R.drawable.bg_shadow_select);
            shadowBorderResId = typedArray.getResourceId(R.styleable.showTvSelectView_shadowBorderResId, R.drawable.item_highlight_border);
            scaleAnimEnable = typedArray.getBoolean(R.styleable.showTvSelectView_scale_anim_enable, true);
            typedArray.recycle();
        }
        // 添加内描边
        mDrawableUpRect = context.getResources().getDrawable(shadowBorderResId);
        // 添加阴影.
        mDrawableShadow = context.getResources().getDrawable(shadowImageResId);
    }

    @Override
    public void draw(Canvas canvas) {
        // super.draw runs first, so the shadow and border paint over the content and the children.
        super.draw(canvas);
        try {
            if (canvas != null && isSelected()) {
                // 添加外阴影, 根据这个 view 大小绘制.
                onDrawShadow(canvas);
                // 内边框.
                onDrawUpRect(canvas);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * 添加外阴影, 根据这个 view 大小绘制.
     */
    public void onDrawShadow(Canvas canvas) {
        if (mDrawableShadow != null) {
            canvas.save();
            try {
                Rect rect = new Rect();
                mDrawableShadow.getPadding(rect);
                // The shadow's bounds are pushed out by the drawable's own padding. With padding
                // of 20 on each side and a 200 by 100 view, the bounds are -20, -20, 220, 120.
                mDrawableShadow.setBounds(-rect.left, -rect.top, getMeasuredWidth()+rect.right, getMeasuredHeight()+rect.bottom);
                mDrawableShadow.draw(canvas);
            } catch (Throwable e) {
                e.printStackTrace();
            }
            canvas.restore();
        }
    }

    /**
     * 添加内描边，边框.
     */
    public void onDrawUpRect(Canvas canvas) {
        // A strokeWidth of 0 or less disables the border.
        if (mDrawableUpRect != null && strokeWidth > 0) {
            canvas.save();
            try {
                // The border reaches strokeWidth outside each edge; a width of 5 on a 200 by 100
                // view gives -5, -5, 205, 105.
                mDrawableUpRect.setBounds(-strokeWidth, -strokeWidth,
                        getMeasuredWidth() + strokeWidth, getMeasuredHeight() + strokeWidth);
                mDrawableUpRect.draw(canvas);
            } catch (Throwable e) {
                e.printStackTrace();
            }
            canvas.restore();
        }
    }

    /**
     * 设置选中状态, 选中时放大, 取消选中时还原.
     *
     * @param selected true 选中.
     */
    @Override
    public void setSelected(boolean selected) {
        // super runs first so that isSelected already reports the new state when draw runs.
        super.setSelected(selected);
        try {
            if (selected) {
                // Moving to the front makes the enlarged view draw over its siblings.
                bringToFront();
                if (scaleAnimEnable) {
                    // 取消掉相反的动画.
                    if (runSmallerScale) {
                        // Animator cancel also fires the end callback, which sets currScale to the
                        // shrink target and clears runSmallerScale. currScale then equals
                        // DEFAULT_SCALE and the grow below can start.
                        animate().cancel();
                    }
                    // 执行动画
                    if (!runBigScale && currScale == DEFAULT_SCALE) {
                        runBigScale = true;
                        animate().scaleX(FOCUS_SCALE).scaleY(FOCUS_SCALE).setDuration(DEFAULT_TRAN_DUR_ANIM)
                                .setListener(new ApAnimatorListener() {
                                    @Override
                                    public void onAnimationEnd(Animator animation) {
                                        currScale = FOCUS_SCALE;
                                        runBigScale = false;
                                    }
                                }).start();
                    }
                }
            } else {
                if (scaleAnimEnable) {
                    // 取消掉相反的动画.
                    if (runBigScale) {
                        // Cancelling the grow fires its end callback, which sets currScale to
                        // FOCUS_SCALE and clears runBigScale, so the shrink below starts from that
                        // recorded state.
                        animate().cancel();
                    }
                    // 执行动画
                    if (!runSmallerScale && currScale == FOCUS_SCALE) {
                        runSmallerScale = true;
                        animate().scaleX(DEFAULT_SCALE).scaleY(DEFAULT_SCALE).setDuration(DEFAULT_TRAN_DUR_ANIM)
                                .setListener(new ApAnimatorListener() {
                                    @Override
                                    public void onAnimationEnd(Animator animation) {
                                        currScale = DEFAULT_SCALE;
                                        runSmallerScale = false;
                                    }
                                }).start();
                    }
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
