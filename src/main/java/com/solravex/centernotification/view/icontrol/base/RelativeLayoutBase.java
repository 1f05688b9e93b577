/*
 * Calls three press hooks on a down and three release hooks on an up or cancel. Only an up goes on
 * to the three toggle hooks, so a cancelled gesture toggles nothing. Every hook is empty here, and
 * a subclass overrides the names it uses. handleVisible and handleHidden scale the tile to 110%
 * and back over 150 ms. The panel motions go to AppIconLoader, as in the other bases.
 */
package com.solravex.centernotification.view.icontrol.base;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import unnamed.AppIconLoader;

/**
 * Control-center tile built from a layout. Touches become press, release and click hooks; the
 * tiles name them differently, so each moment calls every name and each subclass's own hook runs.
 */
public class RelativeLayoutBase extends RelativeLayout {

    public RelativeLayoutBase(Context context) {
        super(context);
    }

    public RelativeLayoutBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RelativeLayoutBase(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                onShow();
                onVisible();
                onPressed();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                onHide();
                onHidden();
                onReleased();
                // Any up runs the toggles; unlike ImageBase, there is no long-press timer here to
                // skip them.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    toggleRotation();
                    toggleRecord();
                    toggleRinger();
                }
                break;
        }
        // Returning true for the down keeps the up coming here, even when no hook is overridden.
        return true;
    }

    // Press hooks
    public void onShow() {
    }

    public void onVisible() {
    }

    public void onPressed() {
    }

    // Release hooks
    public void onHide() {
    }

    public void onHidden() {
    }

    public void onReleased() {
    }

    // Click hooks
    public void toggleRotation() {
    }

    public void toggleRecord() {
    }

    public void toggleRinger() {
    }

    /**
     * Press feedback: the tile grows a little while the finger is down.
     */
    public void handleVisible() {
        animate().setListener(null).scaleX(1.1f).scaleY(1.1f).setDuration(150).start();
    }

    public void handleHidden() {
        // Clears any earlier end listener, then returns the tile to normal size over 150 ms.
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
