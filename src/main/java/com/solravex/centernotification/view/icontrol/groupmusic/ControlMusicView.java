/*
 * Music tile that turns ImageBase's expand and collapse animation events into OnAnimationListener
 * calls: expand start and end become onPressStarted and onLongPressed, collapse start and end
 * become onPressEnded and onTapped.
 */
package com.solravex.centernotification.view.icontrol.groupmusic;

import android.content.Context;
import android.util.AttributeSet;

import com.solravex.centernotification.view.icontrol.base.ImageBase;

public class ControlMusicView extends ImageBase {
    public ControlMusicView(Context context) {
        super(context);
    }

    public ControlMusicView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ControlMusicView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onExpandStart() {
        if (animationListener != null) {
            animationListener.onPressStarted();
        }
    }

    @Override
    public void onExpandEnd() {
        if (animationListener != null) {
            animationListener.onLongPressed();
        }
    }

    @Override
    public void onCollapseStart() {
        if (animationListener != null) {
            animationListener.onPressEnded();
        }
    }

    @Override
    public void onCollapseEnd() {
        if (animationListener != null) {
            animationListener.onTapped();
        }
    }

    /**
     * Public and settable at any time; while it is null every animation event is dropped.
     */
    public OnAnimationListener animationListener;

    public void setOnAnimationListener(OnAnimationListener animationListener) {
        this.animationListener = animationListener;
    }
}
