package com.rtugeek.android.colorseekbar;

import android.animation.ArgbEvaluator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Stand-in for the ColorSeekBar library, which no registry here serves: a colour bar above an alpha
 * bar. Dragging along either moves its position (0..255) and reports the colour at both positions;
 * alpha position 0 is opaque.
 */
public class ColorSeekBar extends View {
    private static final int MAX_POSITION = 255;
    private static final int[] COLORS = {Color.RED, Color.YELLOW, Color.GREEN, Color.CYAN, Color.BLUE,
            Color.MAGENTA, Color.WHITE, Color.GRAY, Color.BLACK};

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int colorBarPosition;
    private int alphaBarPosition;
    private boolean draggingAlpha;
    private OnColorChangeListener listener;

    public interface OnColorChangeListener {
        void onColorChangeListener(int colorBarPosition, int alphaBarPosition, int color);
    }

    /**
     * XML attributes reach only View, so none of the library's own attributes, such as colour
     * seeds or bar sizes, take effect.
     */
    public ColorSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnColorChangeListener(OnColorChangeListener listener) {
        this.listener = listener;
    }

    public void setColorBarPosition(int position) {
        colorBarPosition = Math.max(0, Math.min(MAX_POSITION, position));
        invalidate();
    }

    public void setAlphaBarPosition(int position) {
        alphaBarPosition = Math.max(0, Math.min(MAX_POSITION, position));
        invalidate();
    }

    private int opaqueColor() {
        float f = colorBarPosition * (COLORS.length - 1f) / MAX_POSITION;
        int i = Math.min((int) f, COLORS.length - 2);
        return (Integer) new ArgbEvaluator().evaluate(f - i, COLORS[i], COLORS[i + 1]);
    }

    private int color() {
        return (opaqueColor() & 0xFFFFFF) | ((MAX_POSITION - alphaBarPosition) << 24);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            draggingAlpha = event.getY() > getHeight() / 2f;
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        int position = Math.round(event.getX() * MAX_POSITION / Math.max(1, getWidth()));
        if (draggingAlpha) {
            setAlphaBarPosition(position);
        } else {
            setColorBarPosition(position);
        }
        if (listener != null) {
            listener.onColorChangeListener(colorBarPosition, alphaBarPosition, color());
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth(), half = getHeight() / 2f, bar = half / 2f;
        paint.setShader(new LinearGradient(0, 0, w, 0, COLORS, null, Shader.TileMode.CLAMP));
        canvas.drawRect(0, bar / 2, w, bar * 1.5f, paint);
        int rgb = opaqueColor();
        paint.setShader(new LinearGradient(0, 0, w, 0, rgb, rgb & 0xFFFFFF, Shader.TileMode.CLAMP));
        // The alpha bar is always drawn, where the library draws it only when its alpha bar is
        // turned on.
        canvas.drawRect(0, half + bar / 2, w, half + bar * 1.5f, paint);
        paint.setShader(null);
        paint.setColor(0xFF333333);
        canvas.drawCircle(w * colorBarPosition / MAX_POSITION, bar, bar * 0.8f, paint);
        canvas.drawCircle(w * alphaBarPosition / MAX_POSITION, half + bar, bar * 0.8f, paint);
    }
}
