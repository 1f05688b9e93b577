package com.solravex.centernotification.view.icontrol.base;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;

import androidx.constraintlayout.widget.ConstraintLayout;

import unnamed.AppIconLoader;

/**
 * Control-center group laid out by constraints. It gives its subclasses the press animation and
 * the panel's show, hide and progress motion.
 */
public class ConstraintLayoutBase extends ConstraintLayout {

    public ConstraintLayoutBase(Context context) {
        super(context);
    }

    public ConstraintLayoutBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ConstraintLayoutBase(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void onRotationChanged(float rotation) {
    }

    public void animateDown() {
        animate().setListener(null).scaleX(1.05f).scaleY(1.05f).setDuration(150).start();
    }

    public void animateUp() {
        animate().setListener(null).scaleX(1f).scaleY(1f).setDuration(150).start();
    }

    /**
     * Runs when this group's expanded panel opens: the group returns to rest beneath it.
     */
    public void onExpand() {
        animateUp();
    }

    public void hideAnimated() {
        animate().cancel();
        setScaleX(1f);
        setScaleY(1f);
        setAlpha(1f);
        animate().setListener(null).translationY(AppIconLoader.translationYFor(0f)).scaleX(0.6f).scaleY(0.6f).alpha(0f)
                .setDuration(300).setInterpolator(new AccelerateInterpolator()).start();
    }

    public void setTransition(float progress) {
        setScaleX(AppIconLoader.scaleXFor(progress));
        setScaleY(AppIconLoader.scaleYFor(progress));
        setAlpha(progress);
        setTranslationY(AppIconLoader.translationYFor(progress));
    }

    public void animateIn(float progress) {
        animate().cancel();
        setTransition(progress);
        animate().setListener(null).translationY(AppIconLoader.translationYFor(1f)).scaleX(1f).scaleY(1f).alpha(1f)
                .setDuration(300).setInterpolator(new DecelerateInterpolator()).start();
    }
}
