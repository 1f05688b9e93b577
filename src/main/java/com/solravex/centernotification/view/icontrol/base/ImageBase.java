/*
 * Sends each touch gesture to four groups of empty hooks that subclasses override. A down runs the
 * press group. An up or cancel runs the release group. An up that did not long-press then runs the
 * click group. The long-press group runs from a Runnable posted on down with the system long-press
 * timeout and removed on up or cancel. show and hide are scale animations a subclass can call from
 * its hooks.
 */
package com.solravex.centernotification.view.icontrol.base;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ImageView;

/**
 * Tile image that turns touches into press, release, click and long-press hooks. The tiles name
 * their hooks differently, so each moment calls every name and each subclass's own hook runs. A
 * long press replaces the click; a cancelled gesture only releases.
 */
@SuppressLint("AppCompatCustomView")
public abstract class ImageBase extends ImageView {

    /**
     * Uses the main looper, so the long-press hooks run on the UI thread alongside the touch
     * hooks.
     */
    private final Handler touchHandler = new Handler(Looper.getMainLooper());
    /**
     * Cleared on every down, set only by the long-press runnable, and read on the up.
     */
    private boolean longPressed;
    private final Runnable longPressRunnable = new Runnable() {
        @Override
        public void run() {
            longPressed = true;
            onLongPressAnimation();
            onLongPress();
            onExpandEnd();
        }
    };

    public ImageBase(Context context) {
        super(context);
    }

    public ImageBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ImageBase(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                longPressed = false;
                onShow();
                onPressAnimation();
                onPress();
                onExpandStart();
                // If the finger stays down past the timeout, this runs during the gesture, before
                // any up.
                touchHandler.postDelayed(longPressRunnable, ViewConfiguration.getLongPressTimeout());
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Removed first so a long press cannot fire after the finger lifts. If it already
                // ran, longPressed is left true.
                touchHandler.removeCallbacks(longPressRunnable);
                onHide();
                onReleaseAnimation();
                onRelease();
                onCollapseStart();
                // Example with a 500 ms timeout: a 200 ms tap gets the release hooks and then the
                // click hooks. A 600 ms hold gets the long-press hooks, then the release hooks
                // only.
                if (event.getAction() == MotionEvent.ACTION_UP && !longPressed) {
                    onClick();
                    onClickAction();
                    onTap();
                    onCollapseEnd();
                }
                break;
        }
        // Returns true for every event, so this view keeps the whole gesture even when no hook is
        // overridden.
        return true;
    }

    /**
     * Press feedback: the tile grows a little while the finger is down.
     */
    public void show() {
        animate().scaleX(1.1f).scaleY(1.1f).setDuration(150).start();
    }

    public void hide() {
        // Returns the tile to normal size over 150 ms, undoing show.
        animate().scaleX(1f).scaleY(1f).setDuration(150).start();
    }

    // Press hooks
    public void onShow() {
    }

    public void onPressAnimation() {
    }

    public void onPress() {
    }

    public void onExpandStart() {
    }

    // Release hooks
    public void onHide() {
    }

    public void onReleaseAnimation() {
    }

    public void onRelease() {
    }

    public void onCollapseStart() {
    }

    // Click hooks
    public void onClick() {
    }

    public void onClickAction() {
    }

    public void onTap() {
    }

    public void onCollapseEnd() {
    }

    // Long-press hooks
    public void onLongPressAnimation() {
    }

    public void onLongPress() {
    }

    public void onExpandEnd() {
    }

    /**
     * What a tile reports to its group: finger down and up, a tap, a long press, and the end of a
     * toggle the tile applied.
     */
    public interface OnAnimationListener {
        void onPressStarted();

        void onPressEnded();

        void onTapped();

        void onLongPressed();

        void onToggled();
    }
}
