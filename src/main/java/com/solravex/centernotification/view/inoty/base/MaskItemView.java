/*
 * A LinearLayout that draws a blurred crop of a shared screen bitmap behind its children and clips
 * them to a rounded rectangle inset from both sides. getBitmapBlur pulls the source bitmap from
 * the NoticeCenterView given to setViewGroup, crops the area under this view by its on-screen
 * position, blurs it, and passes a scaled copy to the ImageBackgroundView given to
 * setViewBackground. blurBackground repeats the crop and blur from the stored source on each
 * layout. updateClipPath builds the path that dispatchDraw clips to, and setTranslationX runs both
 * steps the first time while clipHeight is still zero.
 */
package com.solravex.centernotification.view.inoty.base;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.solravex.centernotification.view.inoty.NoticeCenterView;

import unnamed.AppIconLoader;

public class MaskItemView extends LinearLayout {
    public Bitmap blurredBitmap;
    public ImageBackgroundView backgroundView;
    /**
     * Last bitmap taken from viewGroup, compared by reference in getBitmapBlur, so the crop and
     * blur run again only when a different object arrives.
     */
    public Bitmap sourceBitmap;
    public Path clipPath;
    /**
     * Zero means no clip path has been built from a measured height yet.
     */
    public int clipHeight;
    /**
     * Set once from the first non-zero height, so the blur keeps that height after the view
     * resizes.
     */
    public int blurHeight;
    public int margin;
    public int radius;
    public NoticeCenterView viewGroup;

    public Context context;


    public MaskItemView(Context context) {
        super(context);
        initialize(context);
    } // constructor

    public MaskItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    } // constructor

    public MaskItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize(context);
    } // constructor



    public final void initialize(Context context) {
        this.context = context;
        clipHeight = 0;
        blurHeight = 0;
        margin  = 0;
        radius  = 0;
        clipPath = new Path();
        // Margin and radius start as 10 dp converted by AppIconLoader.dpToPx, and are in pixels
        // from here on.
        margin = AppIconLoader.dpToPx(this.context, 10.0F);
        radius = AppIconLoader.dpToPx(this.context, 10.0F);
    } // initialize

    public void blurBackground(boolean isLayoutChanged) {
        try {
            int[] location = new int[2];

            getLocationOnScreen(location);

            // When not called from layout, the blur runs only while the view's top is below the
            // top of the screen, and never with a zero size or before a source bitmap exists. A
            // crop that runs past the source edges makes createBitmap throw, and the catch prints
            // that.
            if ((isLayoutChanged || (location[1] > 0)) && (getWidth() > 0) && (getHeight() > 0) && (sourceBitmap != null)) {
                // crop the part of the source lying under this view, then blur it
                blurredBitmap = Bitmap.createBitmap(sourceBitmap, location[0], location[1], getWidth(), getHeight());
                // The result may be null, so it is checked before use.
                blurredBitmap = AppIconLoader.blurBitmap(context, blurredBitmap, 20f, 8);

                // getBitmapBlur sets blurHeight, unless it ran before the view was measured
                if (blurHeight == 0) {
                    blurHeight = getHeight();
                }
                if (blurredBitmap != null) {
                    // The blur is stretched to blurHeight, not to the current height.
                    backgroundView.setBitmap(Bitmap.createScaledBitmap(blurredBitmap, getWidth(), blurHeight, true));
                }

                invalidate();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    } // blurBackground

    /**
     * Example: width 1080, margin 30 and radius 30 give a rectangle from x 30 to 1050 with corners
     * of radius 30. setMargin and setRadius do not rebuild this path, so new values show only
     * after it runs again.
     */
    public void updateClipPath() {
        clipHeight = getHeight();
        clipPath = new Path();
        clipPath.addRoundRect(new RectF(margin, 0, getWidth() - margin, clipHeight), radius, radius, Path.Direction.CW);
        invalidate();
    } // updateClipPath

    @Override
    public void dispatchDraw(Canvas canvas) {
        // Only children are clipped, because the view's own background is drawn before
        // dispatchDraw.
        canvas.clipPath(clipPath);
        super.dispatchDraw(canvas);
    } // dispatchDraw


    public void setViewGroup(NoticeCenterView viewGroup) {
        this.viewGroup = viewGroup;
    }


    public void getBitmapBlur() {
        try {
            if ((viewGroup != null) && (MaskItemView.this.getVisibility() == View.VISIBLE)) {
                Bitmap bitmap = viewGroup.getBitmapBlur();

                // The source is recorded before cropping. A crop that fails is therefore not
                // retried here until a new bitmap arrives, but the next layout retries it through
                // blurBackground.
                if (bitmap != sourceBitmap) {
                    sourceBitmap = bitmap;

                    if (bitmap != null) {
                        int[] location = new int[2];

                        getLocationOnScreen(location);

                        if (blurHeight == 0) {
                            blurHeight = getHeight();
                        } // if

                        blurredBitmap = Bitmap.createBitmap(sourceBitmap, location[0], location[1], getWidth(), getHeight());
                        blurredBitmap = AppIconLoader.blurBitmap(context, blurredBitmap, 20f, 8);

                        if (blurredBitmap != null) {
                            backgroundView.setBitmap(Bitmap.createScaledBitmap(blurredBitmap, getWidth(), blurHeight, true));
                        }
                    } // if
                } // if
            }
        } catch (Exception e) {
        }
    } // getBitmapBlur

    public void setViewBackground(ImageBackgroundView backgroundView) {
        this.backgroundView = backgroundView;
    } // setViewBackground


    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // This skips layout passes whose bottom edge lies at the parent's top, such as a
        // zero-height view placed there.
        if (bottom != 0) {
            this.blurBackground(true);
        } // if
    } // onLayout

    public void setMargin(int margin) {
        // The argument is in dp.
        this.margin = AppIconLoader.dpToPx(context, margin);
        invalidate();
    }

    public void setRadius(int radius) {
        this.radius = AppIconLoader.dpToPx(context, radius);
        invalidate();
    }

    /**
     * This overloads View.setTranslationX(float) rather than overriding it. It moves only the
     * background image, and a call with a float still moves the whole view.
     */
    public void setTranslationX(int trX) {
        if (backgroundView != null) {
            backgroundView.setTranslationX(trX);
        }

        // the clip path is built lazily once the view has been measured
        if (clipHeight == 0) {
            getBitmapBlur();
            updateClipPath();
        }

        invalidate();
    }
}
