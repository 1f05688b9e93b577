/*
 * Draws a thin tab along one screen edge and acts as the touch source for moving a pair of overlay
 * windows along that edge. setup supplies the edge index, the two views with their
 * WindowManager.LayoutParams, the screen length along the edge and the tab length, and onDraw
 * fills a trapezoid at that edge in the current color. While SettingEdgeActivity.isActive is true,
 * touches move the start window through TouchListener.onSlide, and on release they push it off the
 * end window or snap both windows. Otherwise the raw down, move and up events go straight to the
 * listener. In settings mode setup must already have run, since the handlers read the views and
 * params it stores.
 */
package com.solravex.centernotification.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.solravex.centernotification.controller.activity.SettingEdgeActivity;

@SuppressLint("AppCompatCustomView")
public class EdgeImageView extends ImageView {

    public TouchListener listener;
    public Paint paint;
    public Path path;
    /**
     * Per onDraw: 0 is top, 1 left, 2 bottom, 3 right; 0 and 2 place windows along x, 1 and 3
     * along y, and any other value draws nothing and ignores moves.
     */
    public int edge;
    /**
     * Screen length along the edge's axis, the upper bound for window positions on release.
     */
    public int screenSize;
    /**
     * Length of the drawn tab along the edge, in pixels.
     */
    public int edgeSize;
    public int color;
    public WindowManager.LayoutParams startParams;
    public WindowManager.LayoutParams endParams;
    public View startView;
    public View endView;
    /**
     * Last raw touch coordinates, updated only in settings mode and not read in this class.
     */
    public float touchX;
    public float touchY;

    public EdgeImageView(Context context) {
        super(context);
        initialize(context);
    }

    public EdgeImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    public EdgeImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize(context);
    }

    /**
     * The paint starts transparent, so nothing shows until setColor; the FILL style fills the
     * whole traced path.
     */
    public final void initialize(Context context) {
        this.color = Color.TRANSPARENT;
        this.path = new Path();
        this.paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.paint.setColor(color);
        this.paint.setStrokeJoin(Paint.Join.ROUND);
        this.paint.setStyle(Paint.Style.FILL);

    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Each tab is 10 px deep and narrows inward. With edge 0 and edgeSize 200, the vertices
        // are (0,0), (200,0), (190,10) and (10,10).
        if (edge == 0) {
            path.reset();
            path.moveTo(0, 0);
            path.lineTo(edgeSize, 0);
            path.lineTo(edgeSize - 10, 10);
            path.lineTo(10, 10);
            path.lineTo(0, 0);
        } else if (edge == 1) {
            path.reset();
            path.moveTo(0, 0);
            path.lineTo(10, 10);
            path.lineTo(10, edgeSize - 10);
            path.lineTo(0, edgeSize);
            path.lineTo(0, 0);
        } else if (edge == 2) {
            path.reset();
            path.moveTo(0, getHeight());
            path.lineTo(edgeSize, getHeight());
            path.lineTo(edgeSize - 10, getHeight() - 10);
            path.lineTo(10, getHeight() - 10);
            path.lineTo(0, getHeight());
        } else if (edge == 3) {
            path.reset();
            path.moveTo(getWidth(), 0);
            path.lineTo(getWidth(), edgeSize);
            path.lineTo(getWidth() - 10, edgeSize - 10);
            path.lineTo(getWidth() - 10, 10);
            path.lineTo(getWidth(), 0);
        }
        path.close();
        canvas.drawPath(path, paint);
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (SettingEdgeActivity.isActive) {
            touchX = event.getRawX();
            touchY = event.getRawY();
            switch (event.getAction()) {
                case MotionEvent.ACTION_MOVE: {
                    if (listener != null) {
                        if (edge == 0 || edge == 2) {
                            // Centres the start window on the finger; width/2 is integer division.
                            // With rawX 500 and width 100, left is 450, and the y from startParams
                            // is kept.
                            float left = event.getRawX() - (startView.getMeasuredWidth() / 2);
                            Log.e("Left", left + ":");
                            listener.onSlide(this, left, startParams.y);
                        } else if (edge == 1 || edge == 3) {
                            float top = event.getRawY() - (startView.getMeasuredHeight() / 2);
                            listener.onSlide(this, startParams.x, top);
                        }
                    }
                    break;
                }
                case MotionEvent.ACTION_UP: {
                    // If start's left side lies inside end, start moves to end's right side when
                    // it fits before screenSize. Otherwise both snap: start goes to the last slot
                    // and end just before it. With screenSize 1080 and both widths 100, start
                    // lands at 980 and end at 880. The inequalities are strict, so exactly aligned
                    // views match neither branch and stay put.
                    if (edge == 0 || edge == 2) {
                        int startLeft = startParams.x;
                        int startRight = startParams.x + startView.getMeasuredWidth();
                        int endLeft = endParams.x;
                        int endRight = endParams.x + endView.getMeasuredWidth();
                        if (startLeft > endLeft && startLeft < endRight) {
                            if (endRight <= screenSize - startView.getMeasuredWidth()) {
                                listener.onSlide(this, endRight, startParams.y);
                            } else {
                                listener.onSnap(this, screenSize - startView.getMeasuredWidth(), startParams.y, screenSize - startView.getMeasuredWidth() - endView.getMeasuredWidth(), endParams.y);
                            }
                        } else if (startRight > endLeft && startRight < endRight) {
                            if (endLeft >= startView.getMeasuredWidth()) {
                                listener.onSlide(this, endLeft - startView.getMeasuredWidth(), startParams.y);
                            } else {
                                listener.onSnap(this, 0, startParams.y, startView.getMeasuredWidth(), endParams.y);
                            }
                        }
                    } else if (edge == 1 || edge == 3) {
                        // Same rules as the horizontal case, using heights and y positions.
                        int startTop = startParams.y;
                        int startBottom = startParams.y + startView.getMeasuredHeight();
                        int endTop = endParams.y;
                        int endBottom = endParams.y + endView.getMeasuredHeight();
                        if (startTop > endTop && startTop < endBottom) {
                            if (endBottom <= screenSize - startView.getMeasuredHeight()) {
                                listener.onSlide(this, startParams.x, endBottom);
                            } else {
                                listener.onSnap(this, startParams.x, screenSize - startView.getMeasuredHeight(), endParams.x, screenSize - startView.getMeasuredHeight() - endView.getMeasuredHeight());
                            }
                        } else if (startBottom > endTop && startBottom < endBottom) {
                            if (endTop >= startView.getMeasuredHeight()) {
                                listener.onSlide(this, startParams.x, endTop - startView.getMeasuredHeight());
                            } else {
                                listener.onSnap(this, startParams.x, 0, endParams.x, startView.getMeasuredHeight());
                            }
                        }
                    }
                    break;
                }
            }
        } else {
            // Outside settings mode, other actions such as cancel are dropped.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    listener.onDown(this, event);
                    break;
                case MotionEvent.ACTION_MOVE:
                    listener.onDrag(this, event);
                    break;
                case MotionEvent.ACTION_UP:
                    listener.onUp(this, event);
                    break;
            }
        }
        // Returning true claims every event, so this view keeps receiving the rest of the gesture.
        return true;
    }

    /**
     * invalidate makes onDraw repaint the tab with the new paint color.
     */
    public void setColor(int color) {
        this.color = color;
        this.paint.setColor(color);
        invalidate();
    }

    public void setOnTouchImageViewListener(TouchListener listener) {
        this.listener = listener;
    }

    /**
     * The LayoutParams are kept by reference, so whoever moves the windows must update these same
     * objects for later position checks to be right.
     */
    public void setup(int edge, View startView, WindowManager.LayoutParams startParams, View endView, WindowManager.LayoutParams endParams, int screenSize, int edgeSize) {
        this.edge = edge;
        this.screenSize = screenSize;
        this.edgeSize = edgeSize;
        this.startView = startView;
        this.endView = endView;
        this.endParams = endParams;
        this.startParams = startParams;
    }

    public void setWindowManager(WindowManager manager) {

    }

    /**
     * onSlide gives a new position for the start window only; onSnap gives new positions for both
     * windows.
     */
    public interface TouchListener {
        void onDown(View v, MotionEvent event);

        void onDrag(View v, MotionEvent event);

        void onUp(View v, MotionEvent event);

        void onSnap(View v, float startLeft, float startTop, float endLeft, float endTop);

        void onSlide(View v, float left, float top);
    }
}
