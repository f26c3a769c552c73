/*
 * Concrete home-screen layout that adds nothing of its own: each constructor chains to the
 * three-argument one, which passes straight to BaseMainViewLayout.
 */
package com.weltevel.tv.main.view;

import android.content.Context;
import android.util.AttributeSet;

public class MainViewLayout extends BaseMainViewLayout {
    public MainViewLayout(Context context) {
        this(context, null);
    }

    public MainViewLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MainViewLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
