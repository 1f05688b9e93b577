/*
 * Places the content child at the left edge and each visible menu child to its right. The menu is
 * shown by scrolling the whole row left, so getScrollX runs from 0 when closed to rightMenuWidths
 * when fully open. Touch handling takes a mostly horizontal drag away from the children, moves the
 * scroll with the finger inside that range, and on release starts a Scroller animation that
 * computeScroll drives frame by frame. Every scroll change is reported to OnSwipeListener.
 */
package com.solravex.centernotification.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * A row whose first child is the content and whose other children form a menu laid out to its
 * right. A horizontal drag scrolls the menu into view; on release the row snaps open or closed.
 */
public class SwipeMenuLayout extends ViewGroup {
    /**
     * Sum of the visible menu children's widths, recomputed on each measure. It is both the fully
     * open scroll position and the limit for dragging.
     */
    public int rightMenuWidths;
    public int touchSlop;
    /**
     * Raw screen coordinates, so they stay correct while this view's own scroll moves under the
     * finger.
     */
    public float downX, downY, lastX;
    public boolean swiping;
    public Scroller scroller;
    public OnSwipeListener onSwipeListener;

    public SwipeMenuLayout(Context context) {
        this(context, null);
    }

    public SwipeMenuLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwipeMenuLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        scroller = new Scroller(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        View content = getChildAt(0);
        // Needs at least one child, the content, and its height sets the row's height.
        measureChild(content, widthMeasureSpec, heightMeasureSpec);
        int height = content.getMeasuredHeight();
        // the menu items take the content's height
        int menuHeightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        rightMenuWidths = 0;
        for (int i = 1; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                // Each menu item's width comes from its own layout width against the parent's
                // spec, with no padding taken off.
                child.measure(getChildMeasureSpec(widthMeasureSpec, 0, child.getLayoutParams().width), menuHeightSpec);
                rightMenuWidths += child.getMeasuredWidth();
            }
        }
        // The row is only as wide as the content, so the menu sits past the right edge until
        // scrolled in.
        setMeasuredDimension(resolveSize(content.getMeasuredWidth(), widthMeasureSpec), height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                // Example: content 1080 wide with menu items 200 and 150 puts the items at 1080 to
                // 1280 and 1280 to 1430, and rightMenuWidths becomes 350.
                child.layout(left, 0, left + child.getMeasuredWidth(), child.getMeasuredHeight());
                left += child.getMeasuredWidth();
            }
        }
    }

    public int getRightMenuWidths() {
        return rightMenuWidths;
    }

    public void setOnSwipeListener(OnSwipeListener onSwipeListener) {
        this.onSwipeListener = onSwipeListener;
    }

    public void open() {
        // Animates from wherever the drag stopped to fully open. At scroll 200 of 350, the
        // remaining distance is 150.
        scroller.startScroll(getScrollX(), 0, rightMenuWidths - getScrollX(), 0);
        invalidate();
    }

    public void close() {
        scroller.startScroll(getScrollX(), 0, -getScrollX(), 0);
        invalidate();
    }

    @Override
    public void computeScroll() {
        // True while the animation runs; each frame scrolls and asks for another draw until it
        // ends.
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), 0);
            invalidate();
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (onSwipeListener != null) {
            // Negated, so a row opened by 350 reports -350, the distance the content appears to
            // move left.
            onSwipeListener.onSwipe(-l);
        }
    }

    /**
     * Lets an enclosing pager leave the drag to this row while the menu can still move that way.
     */
    @Override
    public boolean canScrollHorizontally(int direction) {
        // A positive direction means opening further. A closed row can only scroll that way, and a
        // fully open row only the other way.
        return direction > 0 ? getScrollX() < rightMenuWidths : getScrollX() > 0;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = event.getRawX();
                downY = event.getRawY();
                swiping = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = Math.abs(event.getRawX() - downX);
                // A drag counts as a swipe only once it passes the touch slop and is wider than it
                // is tall, so vertical drags stay with the parent list. After that the parent may
                // no longer intercept, so it cannot take the gesture back.
                if (dx > touchSlop && dx > Math.abs(event.getRawY() - downY)) {
                    swiping = true;
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
        }
        // Returning true takes the rest of the gesture from whichever child got the down event.
        return swiping;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Claims the gesture when no child took the down, so the moves keep coming here.
                return true;
            case MotionEvent.ACTION_MOVE:
                // A finger moving left raises the scroll: lastX 500 and now 480 adds 20. The clamp
                // keeps the scroll between closed and fully open.
                int x = getScrollX() + (int) (lastX - event.getRawX());
                scrollTo(Math.max(0, Math.min(rightMenuWidths, x)), 0);
                lastX = event.getRawX();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Snaps open past half the menu width. With a 350 menu, half is 175, so a release
                // at 176 opens and one at 175 closes.
                if (getScrollX() > rightMenuWidths / 2) {
                    open();
                } else {
                    close();
                }
                swiping = false;
                break;
        }
        return true;
    }

    public interface OnSwipeListener {
        void onSwipe(int distanceX);
    }
}
