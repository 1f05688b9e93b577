/*
 * Paints a bitmap unscaled at its top-left corner, beneath anything else the view draws; the mask
 * views hand it their cropped, blurred backgrounds.
 */
package com.solravex.centernotification.view.inoty.base;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

public class ImageBackgroundView extends View {
    public Bitmap bitmap;

    public ImageBackgroundView(Context context) {
        super(context);
    }

    public ImageBackgroundView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ImageBackgroundView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (bitmap != null) {
            canvas.drawBitmap(bitmap, 0, 0, null);
        }
        super.onDraw(canvas);
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    /**
     * Null is ignored, so a bitmap can be replaced but never cleared; invalidate schedules onDraw
     * with the new one.
     */
    public void setBitmap(Bitmap bitmap) {
        if (bitmap != null) {
            this.bitmap = bitmap;
            invalidate();
        }
    }
}
