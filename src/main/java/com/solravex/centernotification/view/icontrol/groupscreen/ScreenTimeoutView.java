/*
 * Shows the current SCREEN_OFF_TIMEOUT as a label, or an icon when no positive value can be read,
 * and turns touches into click and long-press callbacks. A press grows the tile through scaleUp. A
 * lift, a cancel or a fired long press shrinks it through scaleBack. longPressRunnable is posted
 * on handler at touch-down and sets longPressed, so the lift that follows reports no click. The
 * setting is read in initView; updateTimeoutText must be called again to show a later change.
 */
package com.solravex.centernotification.view.icontrol.groupscreen;

import android.animation.Animator;
import android.content.Context;
import android.os.Handler;
import android.provider.Settings;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewPropertyAnimator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;

import com.solravex.centernotification.R;
import com.solravex.centernotification.view.icontrol.base.ConstraintLayoutBase;
import com.solravex.centernotification.view.textview.TextViewRegular;

public class ScreenTimeoutView extends ConstraintLayoutBase {

    public Context context;
    public TextViewRegular label;
    public ImageView icon;

    /**
     * Created in initView on the constructing thread. It only carries longPressRunnable.
     */
    public Handler handler;

    // Scale animation
    public ViewPropertyAnimator scaleAnimator = null;

    /**
     * pressed is true between scaleUp and scaleBack and decides whether the grow animation settles
     * at 1.1. longPressed lasts from a fired long press to the end of that gesture.
     */
    public boolean pressed, longPressed;

    public OnScreenTimeoutListener listener;

    /**
     * Uses view-local coordinates and counts the padded edges as inside. With width 200 and right
     * padding 10, x = 190 is inside and x = 190.5 is not.
     */
    public final boolean isInsideBounds(float x, float y) {
        return !(x < getPaddingLeft() || x > getWidth() - getPaddingRight() || y > getHeight() - getPaddingBottom() || y < getPaddingTop());
    }

    public final void notifyClick() {
        if (listener != null) {
            listener.onClick();
        }
    }

    public final void initView(Context context) {
        this.context = context;
        handler = new Handler();
        LayoutInflater.from(context).inflate(R.layout.layout_screen_timeout, this, true);
        icon = findViewById(R.id.icon_screen_timeout);
        label = findViewById(R.id.tv_timeout);

        // Runs after inflation, since it writes to icon and label.
        updateTimeoutText();

        invalidate();
    }

    public final void notifyLongPress() {
        if (listener != null) {
            listener.onLongPress();
        }
    }

    public final void scaleUp() {
        // Cancelling can run the previous listener's cancel callback, which clears pressed and
        // starts a return to 1. pressed is set afterwards, and the 1.15 targets replace that
        // return.
        if (scaleAnimator != null) {
            scaleAnimator.cancel();
        }

        pressed = true;

        scaleAnimator = animate().scaleX(1.15f).scaleY(1.15f);
        scaleAnimator.setDuration(300).setInterpolator(new DecelerateInterpolator());
        scaleAnimator.setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // While still pressed, the tile grows to 1.15 over 300 ms and then settles at 1.1.
                // The listener is dropped first, or the settle's own end would start it again.
                if (pressed) {
                    animate().setListener(null).scaleX(1.1f).scaleY(1.1f).start();
                }
            }

            @Override
            public void onAnimationCancel(Animator animator) {
                pressed = false;
                animate().scaleX(1f).scaleY(1f).start();
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });

        scaleAnimator.start();
    }

    public final void scaleBack() {
        if (scaleAnimator != null) {
            scaleAnimator.cancel();
        }

        // Cleared so that, if the grow animation's end callback still fires, it does not settle
        // the tile at 1.1.
        pressed = false;

        scaleAnimator = animate().scaleX(1f).scaleY(1f);
        scaleAnimator.setDuration(300).setInterpolator(new AccelerateInterpolator());
        scaleAnimator.start();
    }

    public ScreenTimeoutView(Context context) {
        super(context);
        initView(context);
    }

    public ScreenTimeoutView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public ScreenTimeoutView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Runs after the system long-press timeout unless UP or CANCEL removes it first. It shrinks
     * the tile at once instead of waiting for the finger to lift.
     */
    public Runnable longPressRunnable = new Runnable() {
        @Override
        public void run() {
            longPressed = true;

            notifyLongPress();
            scaleBack();
        }
    };

    /**
     * A positive value matching no preset, such as 45000, shows the label with whatever text it
     * already had. Zero, a negative value or a failed read shows the icon instead.
     */
    public void updateTimeoutText() {
        try {
            int timeoutSetting = Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT);

            if (timeoutSetting > 0) {
                icon.setVisibility(GONE);
                label.setVisibility(VISIBLE);

                if (timeoutSetting == 15000) {
                    label.setText(R.string.timeout_15s);
                } else if (timeoutSetting == 30000) {
                    label.setText(R.string.timeout_30s);
                } else if (timeoutSetting == 60000) {
                    label.setText(R.string.timeout_1m);
                } else if (timeoutSetting == 120000) {
                    label.setText(R.string.timeout_2m);
                } else if (timeoutSetting == 300000) {
                    label.setText(R.string.timeout_5m);
                } else if (timeoutSetting == 600000) {
                    label.setText(R.string.timeout_10m);
                } else if (timeoutSetting == 1800000) {
                    label.setText(R.string.timeout_30m);
                }
            } else {
                icon.setVisibility(VISIBLE);
                label.setVisibility(GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
            icon.setVisibility(VISIBLE);
            label.setVisibility(GONE);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // DOWN scales the tile up and arms the long-press timer with the system long-press
        // timeout. UP and CANCEL disarm that timer and scale back. UP reports a click only if the
        // finger lifted inside the padded bounds and no long press fired during the gesture.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                scaleUp();

                handler.postDelayed(longPressRunnable, ViewConfiguration.getLongPressTimeout());
                break;

            case MotionEvent.ACTION_UP:
                handler.removeCallbacks(longPressRunnable);
                scaleBack();

                if (isInsideBounds(event.getX(), event.getY())) {
                    // Click on view
                    if (!longPressed)
                        notifyClick();
                }

                // Reset after the click check so the next gesture starts without the long-press
                // mark.
                longPressed = false;
                break;

            case MotionEvent.ACTION_CANCEL:
                handler.removeCallbacks(longPressRunnable);
                scaleBack();
                longPressed = false;
                break;
        }

        // Returning true for every event, DOWN included, keeps the rest of the gesture coming to
        // this view. Moves fall through the switch, so sliding off the tile neither cancels the
        // timer nor shrinks it.
        return true;
    }

    public interface OnScreenTimeoutListener {
        void onClick();

        void onLongPress();
    }

    public void setOnScreenTimeoutListener(OnScreenTimeoutListener listener) {
        this.listener = listener;
    }
}
