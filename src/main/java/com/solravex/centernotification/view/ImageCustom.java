/*
 * Draws its image clipped to a rounded rectangle the size of the view, using cornerRadius for both
 * the x and y radius of the corners.
 */
package com.solravex.centernotification.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

@SuppressLint("AppCompatCustomView")
public class ImageCustom extends ImageView {
    /**
     * In canvas pixels; changing it does not redraw the view until something invalidates it.
     */
    public float cornerRadius = 24f;

    public ImageCustom(Context context) {
        super(context);
    }

    public ImageCustom(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ImageCustom(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onDraw(Canvas canvas) {
        // The clip is set before super.onDraw so the image is drawn inside it; the path is rebuilt
        // on each draw, so it follows size changes.
        Path clipPath = new Path();
        RectF rect = new RectF(0, 0, this.getWidth(), this.getHeight());
        clipPath.addRoundRect(rect, cornerRadius, cornerRadius, Path.Direction.CW);
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
    }
}
