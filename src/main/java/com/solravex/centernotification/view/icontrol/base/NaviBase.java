package com.solravex.centernotification.view.icontrol.base;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;

import unnamed.AppIconLoader;

/**
 * Close handle at the foot of the control center. A press widens it, a release restores it and
 * reports a click; a cancelled gesture restores and resets it.
 */
@SuppressLint("AppCompatCustomView")
public class NaviBase extends ImageView {

    public NaviBase(Context context) {
        super(context);
    }

    public NaviBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NaviBase(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                onShow();
                break;
            case MotionEvent.ACTION_UP:
                onHide();
                dispatchClickDelayed();
                break;
            case MotionEvent.ACTION_CANCEL:
                onHide();
                onReset();
                break;
        }
        return true;
    }

    public void onShow() {
    }

    public void onHide() {
    }

    public void dispatchClickDelayed() {
    }

    public void onReset() {
    }

    public void animateShow() {
        animate().setListener(null).scaleX(1.2f).scaleY(1.2f).setDuration(150).start();
    }

    public void animateHide() {
        animate().setListener(null).scaleX(1f).scaleY(1f).setDuration(150).start();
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
