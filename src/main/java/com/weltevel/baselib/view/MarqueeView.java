/*
 * Shows a list of notices as single-line white TextViews inside a ViewFlipper; when there is more
 * than one notice, it slides the current one up and out every three seconds while the next rises
 * from below.
 */
package com.weltevel.baselib.view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;
import android.widget.ViewFlipper;

import java.util.List;

/**
 * 竖向滚动公告：每条公告一个 TextView，自下而上轮播
 */
public class MarqueeView extends ViewFlipper {

    private static final int INTERVAL = 3000;
    private static final int ANIM_DURATION = 500;

    public MarqueeView(Context context) {
        this(context, null);
    }

    public MarqueeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFlipInterval(INTERVAL);
        // The values are fractions of the view's own height: the incoming view moves from one
        // height below to its place, and the outgoing view moves from its place to one height
        // above, each over 500 ms.
        setInAnimation(createAnimation(1f, 0f));
        setOutAnimation(createAnimation(0f, -1f));
    }

    private Animation createAnimation(float fromY, float toY) {
        Animation animation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, fromY, Animation.RELATIVE_TO_SELF, toY);
        animation.setDuration(ANIM_DURATION);
        return animation;
    }

    /**
     * 设置公告列表并开始轮播
     */
    public void startWithList(List<? extends CharSequence> list) {
        // Stopping and clearing first lets a second call replace the notices instead of adding to
        // them; a null or empty list leaves the view blank.
        stopFlipping();
        removeAllViews();
        if (list == null || list.isEmpty()) {
            return;
        }
        for (CharSequence notice : list) {
            addView(createTextView(notice), new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        // A single notice stays still, since flipping one child would only replay it.
        if (list.size() > 1) {
            startFlipping();
        }
    }

    private TextView createTextView(CharSequence text) {
        TextView textView = new TextView(getContext());
        textView.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        textView.setSingleLine(true);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        textView.setTextColor(Color.WHITE);
        textView.setText(text);
        return textView;
    }
}
