/*
 * Shows a clock icon tile whose tap first checks the SET_ALARM permission. When it is denied, the
 * setting listener is told at once and a permission request through AppLauncher is posted for 300
 * ms later. When it is granted, the listener and AppLauncher.openClock both run after 300 ms,
 * listener first.
 */
package com.solravex.centernotification.view.icontrol.groupapp;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.util.AttributeSet;

import com.solravex.centernotification.R;
import com.solravex.centernotification.view.icontrol.base.ImageBase;

import unnamed.AppLauncher;
import androidx.core.content.ContextCompat;
import unnamed.SettingClickListener;

public class ClockView extends ImageBase {
    public Context context;
    public Handler handler;
    public SettingClickListener clickListener;

    public ClockView(Context context) {
        super(context);
        initView(context);
    }

    public ClockView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public ClockView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    @Override
    public void onRelease() {

    }

    private void initView(Context context) {
        this.context = context;
        // Created without a looper argument, so it posts to the looper of the thread that
        // constructs the view.
        handler = new Handler();
        setImageResource(R.drawable.ic_clock);
        setScaleType(ScaleType.CENTER_INSIDE);
        setBackgroundResource(R.drawable.background_boder_radius_gray);
    }

    @Override
    public void onClick() {
        // The check is repeated on every tap, so a grant made after the request moves later taps
        // to the open-clock branch.
        if (ContextCompat.checkSelfPermission(context, "com.android.alarm.permission.SET_ALARM") == PackageManager.PERMISSION_DENIED) {
            if (clickListener != null) {
                clickListener.onSettingClick();
            }
            // In this branch the listener fires immediately, ahead of the delayed request, while
            // in the granted branch both wait the 300 ms.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    AppLauncher.requestPermissions(context,new String[]{"com.android.alarm.permission.SET_ALARM"});
                }
            },300);
        }else{
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (clickListener != null) {
                        clickListener.onSettingClick();
                    }
                    AppLauncher.openClock(context);
                }
            },300);
        }


    }

    @Override
    public void onShow() {
        show();
    }

    @Override
    public void onHide() {
        hide();
    }


    public void setOnClickSettingListener(SettingClickListener clickListener){
        this.clickListener = clickListener;
    }
}
