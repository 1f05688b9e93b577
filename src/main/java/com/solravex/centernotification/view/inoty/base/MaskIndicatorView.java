/*
 * Shows a rounded, blurred panel: children are clipped to a rounded rectangle inset horizontally
 * by margin, while a separate ImageBackgroundView gets a blurred crop of the area under this view.
 * getBitmapBlur takes the source bitmap from the NoticeCenterView, crops it at this view's screen
 * position, blurs and scales it, and tints llBackground light or dark to match the source.
 * setViewGroup and setViewBackground must be called first. Until height is set, each
 * setTranslationX call builds both the blur and the clip path.
 */
package com.solravex.centernotification.view.inoty.base;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.solravex.centernotification.R;
import com.solravex.centernotification.view.inoty.NoticeCenterView;

import unnamed.AppIconLoader;

public class MaskIndicatorView extends LinearLayout {
    public Context context;
    public NoticeCenterView viewGroup;
    public int height = 0;
    /**
     * Latched to the first height seen and reused for every later scale, so later height changes
     * don't resize the background image.
     */
    public int bitmapHeight = 0;
    public int margin = 0;
    public int radius = 0;

    public Bitmap blurSource;
    public Bitmap blurredBitmap;
    public Path path;
    public ImageBackgroundView viewBackground;

    public LinearLayout llBackground;

    public MaskIndicatorView(Context context) {
        super(context);
        init(context);
    }

    public MaskIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MaskIndicatorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public final void init(Context context) {
        this.context = context;
        path = new Path();
        margin = AppIconLoader.dpToPx(this.context, 10);
        radius = AppIconLoader.dpToPx(this.context, 20);
    }

    /**
     * Until this runs the path is empty, and dispatchDraw's clip hides every child. Example: width
     * 400 px, margin 20 px and height 120 px give a rectangle from x 20 to 380 and y 0 to 120.
     */
    public void updateClipPath() {
        height = getHeight();
        path = new Path();
        path.addRoundRect(new RectF(margin, 0, getWidth()  - margin, height), radius, radius, Path.Direction.CW);
        invalidate();
    }

    @Override
    public void dispatchDraw(Canvas canvas) {
        canvas.clipPath(path);
        super.dispatchDraw(canvas);
    }

    public void getBitmapBlur() {
        try {
            if (viewGroup != null &&
                    getVisibility() == VISIBLE) {
                Bitmap bitmap = viewGroup.getBitmapBlur();
                // Identity check: work is redone only when the NoticeCenterView returns a
                // different bitmap object. blurSource is stored before cropping, so if the crop
                // throws (for instance when the view reaches past the source's edges), the same
                // source is not tried again.
                if (bitmap != blurSource) {
                    blurSource = bitmap;
                    if (blurSource != null) {
                        int[] location = new int[2];
                        getLocationOnScreen(location);
                        if (bitmapHeight == 0) {
                            bitmapHeight = getHeight();
                        }
                        // The screen position is used directly as the offset into the source
                        // bitmap.
                        blurredBitmap = Bitmap.createBitmap(blurSource, location[0], location[1], getWidth(), getHeight());
                        blurredBitmap = AppIconLoader.blurBitmap(context, blurredBitmap, 20f, 8);

                        if (blurredBitmap != null) {
                            viewBackground.setBitmap(Bitmap.createScaledBitmap(blurredBitmap, getWidth(), bitmapHeight, true));
                        }
                        // The tint follows the brightness of the whole source, not just the
                        // cropped area.
                        if (llBackground != null) {
                            if (AppIconLoader.isLightBitmap(blurSource)) {
                                llBackground.setBackgroundResource(R.color.colorBackgroundRadiusWhite);
                            } else {
                                llBackground.setBackgroundResource(R.color.colorBackgroundRadiusDark1);
                            }
                        }
                    }
                }
            }
        } catch (Exception ex) {
            // the blur is optional; failures leave the current background
        }
    }

    public void setLLBackground(LinearLayout background) {
        llBackground = background;
    }

    public void setMargin(int margin) {
        this.margin = AppIconLoader.dpToPx(context, margin);
        updateClipPath();
    }

    public void setRadius(int radius) {
        this.radius = AppIconLoader.dpToPx(context, radius);
        updateClipPath();
    }

    /**
     * An int overload rather than an override of the float version, and it moves only the
     * background view; this view stays put while its background slides under the clip.
     */
    public void setTranslationX(int translationX) {
        if (viewBackground != null) {
            viewBackground.setTranslationX(translationX);
        }
        // height stays 0 until updateClipPath has seen a laid-out view, so this setup repeats on
        // every call until then.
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
}
