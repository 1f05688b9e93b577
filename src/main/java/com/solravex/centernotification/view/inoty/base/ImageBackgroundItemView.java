/*
 * Draws a slice of a shrunk background bitmap behind its children, choosing the slice that lies
 * under a tracked item view on screen. setBitmap stores a copy reduced by scale. onLayout and
 * updateSourceRect turn the item view's screen position into a rectangle inside that copy.
 * dispatchDraw then stretches the rectangle over the whole view. setItemView has to be called
 * before layout, because updateSourceRect reads itemView.
 */
package com.solravex.centernotification.view.inoty.base;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

@SuppressLint("AppCompatCustomView")
public class ImageBackgroundItemView extends RelativeLayout {
    public Rect sourceRect = new Rect();
    public Bitmap bitmap;
    /**
     * Shrink factor used by both setBitmap and updateSourceRect, so screen coordinates line up
     * with pixels in the stored copy only while both use the same value.
     */
    public int scale = 8;

    public View itemView;

    public ImageBackgroundItemView(Context context) {
        super(context);
        init();
    }

    public ImageBackgroundItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ImageBackgroundItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public final void init() {
    }

    /**
     * force skips the on-screen test, so an item at or above y 0 still updates. Example with scale
     * 8, an item at (0, 800) and height 200: the top is 100 and the bottom is 125. Without an item
     * view the call throws, and the catch only prints it, keeping the old rectangle.
     */
    public void updateSourceRect(boolean force) {
        try {
            int[] pos = new int[2];
            itemView.getLocationOnScreen(pos);
            if ((force
                    || pos[1] > 0)
                    && getWidth() > 0 && getHeight() > 0 &&
                    bitmap != null
            ) {
                // the bitmap is downscaled, so screen coordinates are divided by the scale
                sourceRect = new Rect(pos[0] / scale, pos[1] / scale,
                        bitmap.getWidth(), (pos[1] + getHeight()) / scale);
                invalidate();
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void dispatchDraw(Canvas canvas) {
        // Drawn before super.dispatchDraw so the children paint over the background slice.
        if (bitmap != null) {
            canvas.drawBitmap(bitmap, sourceRect, new Rect(0, 0, getWidth(), getHeight()), null);
        }
        super.dispatchDraw(canvas);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (b != 0) {
            updateSourceRect(true);
        }
    }

    public void setBitmap(Bitmap bitmap) {
        // Null is ignored and the previous bitmap stays; the new copy is seen on screen after the
        // next updateSourceRect, which invalidates.
        if (bitmap != null && bitmap != this.bitmap) {
            this.bitmap = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() / scale, bitmap.getHeight() / scale, true);
        }
    }

    public void setItemView(View itemView) {
        this.itemView = itemView;
    }
}
