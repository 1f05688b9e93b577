/*
 * Base for list items that show a blurred background behind rounded, clipped content and react to
 * presses with a scale pulse. Like the indicator view, it crops the blurred source from the
 * NoticeCenterView at its screen position, blurs it and passes the result to an
 * ImageBackgroundView. It also crops again on every layout through updateBlur, so the background
 * follows the item as it moves. Touch events become onPressDown, onPressUp and a delayed
 * onLongPress for subclasses, while scaleUp and scaleDown share the animator field and the
 * scaledUp flag.
 */
package com.solravex.centernotification.view.inoty.base;

import android.animation.Animator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewPropertyAnimator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;

import com.solravex.centernotification.view.inoty.NoticeCenterView;

import unnamed.AppIconLoader;

public abstract class MaskItemAnimationView extends LinearLayout {

    public Context context;
    public NoticeCenterView viewGroup;
    public int height = 0;
    /**
     * First measured height; every scaled background uses it, so the image keeps that height even
     * if the view later grows.
     */
    public int bitmapHeight = 0;
    public int margin = 0;
    public int radius = 0;

    public Bitmap blurSource;
    public Bitmap blurredBitmap;
    public Path path;
    public ImageBackgroundView viewBackground;

    public boolean scaledUp;
    /**
     * Main-thread handler for longPressRunnable; posting and removing must go through this same
     * instance.
     */
    public Handler handler;
    public boolean longPressFired;
    public ViewPropertyAnimator animator = null;


    public MaskItemAnimationView(Context context) {
        super(context);
        init(context);
    }

    public MaskItemAnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MaskItemAnimationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public final void init(Context context) {
        this.context = context;
        path = new Path();
        margin = AppIconLoader.dpToPx(this.context, 10);
        radius = AppIconLoader.dpToPx(this.context, 10);
        handler = new Handler(Looper.getMainLooper());
    }

    /**
     * Returns whatever bitmap NoticeCenterView currently offers, new or not. It returns null when
     * there is no view group, when the view isn't visible, or when a step throws. Only a different
     * source object triggers a new crop.
     */
    public Bitmap getBitmapBlur() {
        try {
            if (viewGroup != null &&
                    getVisibility() == VISIBLE) {
                Bitmap bitmap = viewGroup.getBitmapBlur();
                if (bitmap != blurSource) {
                    blurSource = bitmap;
                    if (blurSource != null) {
                        int[] location = new int[2];
                        getLocationOnScreen(location);
                        if (bitmapHeight == 0) {
                            bitmapHeight = getHeight();
                        }
                        blurredBitmap = Bitmap.createBitmap(blurSource, location[0], location[1], getWidth(), getHeight());
                        blurredBitmap = AppIconLoader.blurBitmap(context, blurredBitmap, 20f, 8);

                        if (blurredBitmap != null) {
                            viewBackground.setBitmap(Bitmap.createScaledBitmap(blurredBitmap, getWidth(), bitmapHeight, true));
                        }
                    }
                }
                return bitmap;
            }
        } catch (Exception ex) {
            // the blur is optional; failures leave the current background
        }
        return null;
    }

    public void updateBlur(boolean force) {
        try {
            int[] pos = new int[2];
            getLocationOnScreen(pos);
            // force bypasses the y > 0 test; otherwise a view at or above the top of the screen is
            // left alone. Example: a 400 x 150 view at (0, 600) crops source pixels x 0 to 399 and
            // y 600 to 749, so the source must be at least 400 x 750, or createBitmap throws and
            // the catch prints it.
            if ((force
                    || pos[1] > 0)
                    && getWidth() > 0 && getHeight() > 0 &&
                    blurSource != null
            ) {
                blurredBitmap = Bitmap.createBitmap(blurSource, pos[0], pos[1], getWidth(), getHeight());
                blurredBitmap = AppIconLoader.blurBitmap(context, blurredBitmap, 20f, 8);
                // getBitmapBlur sets bitmapHeight, unless it ran before the view was measured
                if (bitmapHeight == 0) {
                    bitmapHeight = getHeight();
                }

                if (blurredBitmap != null) {
                    viewBackground.setBitmap(Bitmap.createScaledBitmap(blurredBitmap, getWidth(), bitmapHeight, true));
                }
                invalidate();
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    public void updateClipPath() {
        height = getHeight();
        path = new Path();
        path.addRoundRect(new RectF(margin, 0, getWidth()  - margin, height), radius, radius, Path.Direction.CW);
        invalidate();
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // The crop is skipped while the bottom edge is 0. It is forced so that items near the top
        // of the screen still get a background.
        if (b != 0) {
            updateBlur(true);
        }
    }

    @Override
    public void dispatchDraw(Canvas canvas) {
        // Until updateClipPath runs the path is empty, so nothing from the children is drawn.
        canvas.clipPath(path);
        super.dispatchDraw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                onPressDown();
                // If the finger is still down after the system long-press timeout,
                // longPressRunnable fires; UP or CANCEL removes it first.
                handler.postDelayed(longPressRunnable, ViewConfiguration.getLongPressTimeout());
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                handler.removeCallbacks(longPressRunnable);
                onPressUp();
                break;
        }

        // Consuming every event keeps the gesture here, so UP and CANCEL arrive and can remove the
        // pending long press.
        return true;
    }

    public void setMargin(int margin) {
        this.margin = AppIconLoader.dpToPx(context, margin);
        updateClipPath();
    }

    public void setRadius(int radius) {
        this.radius = AppIconLoader.dpToPx(context, radius);
        updateClipPath();
    }

    public void setTranslationX(int translationX) {
        if (viewBackground != null) {
            viewBackground.setTranslationX(translationX);
        }
        // height stays 0 until updateClipPath has run on a laid-out view, so the blur and clip
        // setup repeat on each call until then.
        if (height == 0) {
            getBitmapBlur();
            updateClipPath();
        }
        invalidate();
    }

    public void setViewBackground(ImageBackgroundView viewBackground) {
        this.viewBackground = viewBackground;
    }

    public void setViewGroup(NoticeCenterView viewGroup) {
        this.viewGroup = viewGroup;
    }

    public abstract void onPressDown();

    public abstract void onPressUp();

    public abstract void onLongPress();

    /**
     * Grows to 1.15 over 300 ms; for example, a 200 px wide item looks 230 px wide around its
     * centre, then onAnimationEnd springs it back to 1.
     */
    public void scaleUp() {
        // Cancelling can reach an earlier scaleUp listener's onAnimationCancel, which clears
        // scaledUp before this method sets it again.
        if (animator != null) {
            animator.cancel();
        }
        scaledUp = true;
        animator = animate().scaleX(1.15f).scaleY(1.15f);
        animator.setDuration(300).setInterpolator(new DecelerateInterpolator());
        animator.setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Only a grow that finished without being cancelled springs back. scaleDown clears
                // the flag, so if this listener is still attached when its shrink ends, nothing
                // more starts.
                if (scaledUp) {
                    // scale lại mặc đinh
                    // Started without this listener: the view's animator would keep it and call
                    // it again when the scale-back ends.
                    animate().setListener(null).scaleX(1).scaleY(1).start();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                // A grow cut short clears the flag and starts a return to scale 1; the caller that
                // cancelled then sets its own targets on the same view animator.
                scaledUp = false;
                animate().setListener(null).scaleX(1).scaleY(1).start();
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animator.start();
    }

    public void scaleDown() {
        if (animator != null) {
            animator.cancel();
        }
        scaledUp = false;
        // Shrinks back over 300 ms with acceleration and sets no listener of its own.
        animator = animate().scaleX(1).scaleY(1);
        animator.setDuration(300).setInterpolator(new AccelerateInterpolator());
        animator.start();
    }

    public Runnable longPressRunnable = new Runnable() {
        @Override
        public void run() {
            // Set just before onLongPress runs; nothing in this class resets it.
            longPressFired = true;
            onLongPress();
        }
    };
}
