/*
 * Keeps progress in 0..255 and draws it as a white fill rising from the bottom of a translucent
 * black track, both clipped to one rounded rectangle. A touch runs through down, move and up. A
 * down records the start point and posts the long-click runnable. The first move past the touch
 * slop cancels the runnable and starts a drag. Each later move sets progress from the start value
 * plus the distance dragged. Every real change goes to the listener, with fromUser telling drags
 * apart from setProgress calls.
 */
package com.solravex.centernotification.view.icontrol.base.verticalseekbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * Rounded vertical slider, 0..255, filled from the bottom. A drag moves the value by the distance
 * dragged; holding the finger still for the long-press time reports a long click instead.
 */
public class VerticalSeekBar extends View {

    /**
     * The top of the range; 0 is an empty bar.
     */
    private static final int MAX = 255;

    private int progress;
    private float downY;
    /**
     * The progress at the down event. Each move is measured from it rather than from the last
     * move, so rounding errors do not pile up.
     */
    private int downProgress;
    private boolean dragging;
    private OnSeekBarChangeListener listener;
    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private final Path clip = new Path();
    /**
     * Main-looper handler, so onLongClick runs on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable longClickRunnable = new Runnable() {
        @Override
        public void run() {
            if (listener != null) {
                listener.onLongClick(VerticalSeekBar.this);
            }
        }
    };

    public VerticalSeekBar(Context context) {
        super(context);
        init();
    }

    public VerticalSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public VerticalSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        trackPaint.setColor(0x66000000);
        fillPaint.setColor(Color.WHITE);
    }

    public void setOnSeekBarChangeListener(OnSeekBarChangeListener listener) {
        this.listener = listener;
    }

    public void setProgress(int progress) {
        setProgress(progress, false);
    }

    private void setProgress(int value, boolean fromUser) {
        // Clamped before the comparison, so 300 becomes 255. An unchanged value neither redraws
        // nor notifies.
        value = Math.max(0, Math.min(MAX, value));
        if (value == progress) return;
        progress = value;
        invalidate();
        if (listener != null) {
            listener.onProgressChanged(this, progress, fromUser);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        bounds.set(0, 0, getWidth(), getHeight());
        // The corner radius is a quarter of the shorter side, so a 100 by 400 bar gets 25-pixel
        // corners.
        float radius = Math.min(getWidth(), getHeight()) / 4f;
        clip.reset();
        clip.addRoundRect(bounds, radius, radius, Path.Direction.CW);
        canvas.save();
        canvas.clipPath(clip);
        canvas.drawRect(bounds, trackPaint);
        // The fill starts at the unfilled share of the height. At progress 51 on a 400-pixel bar,
        // 1 - 51/255 = 0.8, so the fill covers 320 to 400.
        canvas.drawRect(0, getHeight() * (1 - progress / (float) MAX), getWidth(), getHeight(), fillPaint);
        canvas.restore();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // When disabled it returns false, so the gesture passes on and no listener is called.
        if (!isEnabled()) return false;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                downProgress = progress;
                dragging = false;
                if (listener != null) listener.onStartTrackingTouch(this);
                handler.postDelayed(longClickRunnable, ViewConfiguration.getLongPressTimeout());
                break;
            case MotionEvent.ACTION_MOVE:
                // Only vertical movement counts. Horizontal motion neither starts a drag nor
                // cancels the long click.
                if (!dragging && Math.abs(event.getY() - downY) > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
                    dragging = true;
                    handler.removeCallbacks(longClickRunnable);
                }
                if (dragging && getHeight() > 0) {
                    // Upward motion raises the value: 80 pixels up on a 400-pixel bar adds 80 *
                    // 255 / 400 = 51. setProgress then clamps the result.
                    setProgress(downProgress + (int) ((downY - event.getY()) * MAX / getHeight()), true);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                handler.removeCallbacks(longClickRunnable);
                // Sent for every up or cancel, even after a long click, so it pairs with the start
                // sent on each down.
                if (listener != null) listener.onStopTrackingTouch(this);
                break;
        }
        return true;
    }

    public interface OnSeekBarChangeListener {
        /**
         * Called only when the clamped value actually changes. fromUser is true during drags and
         * false for setProgress.
         */
        void onProgressChanged(VerticalSeekBar verticalSeekBar, int progress, boolean fromUser);

        void onStartTrackingTouch(VerticalSeekBar verticalSeekBar);

        void onStopTrackingTouch(VerticalSeekBar verticalSeekBar);

        /**
         * The finger rested on the bar for the long-press time without dragging.
         */
        void onLongClick(VerticalSeekBar verticalSeekBar);
    }
}
