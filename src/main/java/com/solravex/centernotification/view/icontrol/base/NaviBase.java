/*
 * Turns a gesture into four empty hooks for subclasses. A down calls onShow. An up calls onHide
 * and then dispatchClickDelayed. A cancel calls onHide and then onReset. The animate pair scales
 * the handle to 120% and back over 150 ms. As in the other control-center bases, the panel motions
 * are handed to AppIconLoader.
 */
package com.solravex.centernotification.view.icontrol.base;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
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
        // True for every event, so the handle holds the gesture from down to up. Moves reach it
        // but trigger nothing.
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
        // Clearing the listener stops an end listener from an earlier animation on this view from
        // running again when this scale ends.
        animate().setListener(null).scaleX(1.2f).scaleY(1.2f).setDuration(150).start();
    }

    public void animateHide() {
        animate().setListener(null).scaleX(1f).scaleY(1f).setDuration(150).start();
    }

    public void hideAnimated() {
        AppIconLoader.animatePanelOut(this);
    }

    public void setTransition(float progress) {
        AppIconLoader.setPanelProgress(this, progress);
    }

    public void animateIn(float progress) {
        AppIconLoader.animatePanelIn(this, progress);
    }
}
