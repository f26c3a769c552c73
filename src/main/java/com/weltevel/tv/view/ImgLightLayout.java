/*
 * An image view scaled with FIT_XY whose onFocusChange(boolean) maps focus onto the selected
 * state, which in LightImageView starts the shimmer sweep when focus arrives and ends it when
 * focus leaves.
 */
package com.weltevel.tv.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class ImgLightLayout extends LightImageView {
    public void onFocusChange(boolean hasFocus) {
        setSelected(hasFocus);
    }

    public ImgLightLayout(Context context) {
        this(context, null);
    }

    public ImgLightLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ImgLightLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }


    private void init() {
        setScaleType(ImageView.ScaleType.FIT_XY);
    }
}
