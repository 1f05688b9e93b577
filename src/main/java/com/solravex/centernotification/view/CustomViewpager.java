/*
 * Wraps ViewPager with a switch that can freeze paging: setCanScroll sets scrollEnabled, and the
 * scroll check and both touch overrides read it before deferring to ViewPager.
 */
package com.solravex.centernotification.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class CustomViewpager extends ViewPager {

    /**
     * True after either constructor. When false, the pager intercepts no touch, onTouchEvent
     * returns false without handling the event, and canScroll returns false for every view.
     */
    public boolean scrollEnabled;

    public CustomViewpager(Context context) {
        super(context);
        scrollEnabled = true;
    }

    public CustomViewpager(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        scrollEnabled = true;
    }

    @Override
    public boolean canScroll(View v, boolean checkV, int dx, int x, int y) {
        if (!scrollEnabled) {
            return false;
        }
        return super.canScroll(v, checkV, dx, x, y);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (scrollEnabled) {
            return super.onInterceptTouchEvent(event);
        } else {
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (scrollEnabled) {
            return super.onTouchEvent(event);
        } else {
            return false;
        }
    }

    /**
     * Only stores the flag, which takes effect on the next touch event or scroll check; no gesture
     * already in progress is reset here.
     */
    public void setCanScroll(boolean scrollEnabled) {
        this.scrollEnabled = scrollEnabled;
    }

}
