/*
 * Holds no state of its own. The press pair scales the group to 105% and back over 150 ms. The
 * three panel motions are passed to AppIconLoader, which does the work. onRotationChanged and
 * onExpand are hooks a subclass may override.
 */
package com.solravex.centernotification.view.icontrol.base;

import android.content.Context;
import android.util.AttributeSet;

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

    /**
     * Does nothing here; a subclass overrides it to react to the rotation value.
     */
    public void onRotationChanged(float rotation) {
    }

    public void animateDown() {
        // Clearing the listener stops an end listener left on the view's shared animator by an
        // earlier animation from firing again when this one ends.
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
        AppIconLoader.animatePanelOut(this);
    }

    public void setTransition(float progress) {
        AppIconLoader.setPanelProgress(this, progress);
    }

    public void animateIn(float progress) {
        AppIconLoader.animatePanelIn(this, progress);
    }
}
