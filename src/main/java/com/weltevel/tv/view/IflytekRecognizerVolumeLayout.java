/*
 * Draws a centred solid disc whose radius is one eighth of the shorter side, plus a translucent
 * halo whose radius grows with the volume last passed to setVolume. show resets the volume to zero
 * and raises the layout above its siblings. hide sets the layout GONE, the same state the
 * constructor starts it in.
 */
package com.weltevel.tv.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * 语音听写时的音量浮层：听写开始时显示，随音量画出一圈大小变化的光环，结束后隐藏
 */
public class IflytekRecognizerVolumeLayout extends FrameLayout {

    /**
     * 讯飞回调的音量范围 0..30
     */
    private static final int MAX_VOLUME = 30;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private int mVolume = 0;

    public IflytekRecognizerVolumeLayout(Context context) {
        this(context, null);
    }

    public IflytekRecognizerVolumeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IflytekRecognizerVolumeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // FrameLayout skips onDraw unless this flag is cleared, so without this line no circles
        // are drawn.
        setWillNotDraw(false);
        // 只在听写时显示
        setVisibility(GONE);
    }

    public void show() {
        mVolume = 0;
        setVisibility(VISIBLE);
        bringToFront();
        invalidate();
    }

    public void hide() {
        setVisibility(GONE);
    }

    public void setVolume(int volume) {
        // Clamped to 0..30, so the halo spans one to two disc radii: a volume of 15 draws it at
        // 1.5 radii, and 45 is drawn as 30.
        mVolume = Math.max(0, Math.min(volume, MAX_VOLUME));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float radius = Math.min(getWidth(), getHeight()) / 8f;
        // 音量光环
        mPaint.setColor(Color.argb(80, 0, 160, 233));
        canvas.drawCircle(cx, cy, radius * (1f + mVolume / (float) MAX_VOLUME), mPaint);
        // 话筒底圆
        mPaint.setColor(Color.argb(220, 0, 160, 233));
        canvas.drawCircle(cx, cy, radius, mPaint);
    }
}
