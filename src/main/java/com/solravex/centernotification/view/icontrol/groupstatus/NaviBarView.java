/*
 * Navigation-bar view that shows and hides through animateShow and animateHide from NaviBase. On a
 * delayed click, it notifies one SettingClickListener 300 ms later. The handler is bound to the
 * main looper at construction, so the posted callback runs on the main thread whichever thread
 * calls dispatchClickDelayed.
 */
package com.solravex.centernotification.view.icontrol.groupstatus;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;

import com.solravex.centernotification.view.icontrol.base.NaviBase;

import unnamed.SettingClickListener;

public class NaviBarView extends NaviBase {

    public SettingClickListener clickSettingListener;
    public Handler handler;

    public NaviBarView(Context context) {
        super(context);
        initHandler(context);
    }

    public NaviBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initHandler(context);
    }

    public NaviBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initHandler(context);
    }

    private void initHandler(Context context) {
        handler = new Handler(Looper.getMainLooper());
    }

    @Override
    public void onReset() {

    }

    /**
     * Each call posts its own runnable, so two quick calls notify twice. The listener is read when
     * the runnable runs, not when it is posted, so setting or clearing it during the 300 ms delay
     * takes effect.
     */
    @Override
    public void dispatchClickDelayed() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (clickSettingListener != null) {
                    clickSettingListener.onSettingClick();
                }
            }
        }, 300);
    }

    @Override
    public void onShow() {
        animateShow();
    }

    @Override
    public void onHide() {
        animateHide();
    }

    public void setOnClickSettingListener(SettingClickListener listener) {
        clickSettingListener = listener;
    }
}
