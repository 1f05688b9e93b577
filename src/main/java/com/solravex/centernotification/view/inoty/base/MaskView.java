/*
 * Clips this card to a rounded rectangle that starts margin pixels from the left and ends at
 * maskWidth, or margin pixels short of the right edge, rebuilding the path and invalidating on
 * every size or width change. Height changes of a given view run through one ValueAnimator that a
 * new call cancels, while the show, hide and restore calls fade and slide the card through its own
 * view animator.
 */
package com.solravex.centernotification.view.inoty.base;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * A blurred rounded card (MaskItemView) whose visible width and height can be animated, and which
 * fades in and out as a whole. A mask width of 0 means the full width less the margin.
 */
public class MaskView extends MaskItemView {
    /**
     * Right edge of the clip in pixels from the left edge; 0 or less falls back to width minus
     * margin, e.g. width 1080 and margin 32 give 1048.
     */
    public int maskWidth = 0;
    public ValueAnimator heightAnimator;

    public MaskView(Context context) {
        super(context);
    }

    public MaskView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MaskView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void updateClipPath() {
        // Records the current height first, which the shared buildClip path does not do.
        clipHeight = getHeight();
        buildClip(getWidth(), clipHeight);
    }

    /**
     * Leaves clipHeight alone, so MaskItemView's first setTranslationX still fetches the blur.
     */
    public void buildClip(int width, int height) {
        clipPath = new Path();
        int right = maskWidth > 0 ? maskWidth : width - margin;
        clipPath.addRoundRect(new RectF(margin, 0, right, height), radius, radius, Path.Direction.CW);
        invalidate();
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        buildClip(w, h);
    }

    /**
     * The clip ends at width pixels from the left edge; the children keep their size.
     */
    public void setMaskWidth(int width) {
        maskWidth = width;
        buildClip(getWidth(), getHeight());
    }

    public void animateHeight(final View view, int startHeight, int endHeight) {
        // Cancelling first keeps two animators from writing the same layout params in turn; the
        // new run starts at startHeight, not where the old one stopped.
        if (heightAnimator != null) {
            heightAnimator.cancel();
        }
        heightAnimator = ValueAnimator.ofInt(startHeight, endHeight);
        heightAnimator.setDuration(300);
        heightAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                ViewGroup.LayoutParams params = view.getLayoutParams();
                params.height = (Integer) animation.getAnimatedValue();
                view.setLayoutParams(params);
            }
        });
        heightAnimator.start();
    }

    public void animateShow() {
        setAlpha(0f);
        // Starts a quarter of its height below its place, e.g. 50 px down for a 200 px card, and
        // rises while fading in.
        setTranslationY(getHeight() / 4f);
        animate().alpha(1f).translationY(0f).setDuration(300).start();
    }

    public void hide() {
        animate().cancel();
        setAlpha(0f);
    }

    public void restore() {
        animate().alpha(1f).translationY(0f).setDuration(300).start();
    }
}
