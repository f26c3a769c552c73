/*
 * Implements all four Animator.AnimatorListener callbacks as no-ops, so a subclass overrides only
 * the events it needs; the class is abstract and cannot be used directly.
 */
package com.open.androidtvwidget.view;

import android.animation.Animator;

/**
 * 动画监听空实现，按需重写
 */
public abstract class ApAnimatorListener implements Animator.AnimatorListener {

    @Override
    public void onAnimationStart(Animator animation) {
    }

    @Override
    public void onAnimationEnd(Animator animation) {
    }

    @Override
    public void onAnimationCancel(Animator animation) {
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
    }
}
