/*
 * Provides an airplane-mode tile built on ImageBase, whose press, release and long-press hooks are
 * forwarded to an OnAnimationListener. The constructor registers a receiver for airplane-mode
 * changes on the given context, and each broadcast redraws the icon through updateState. A click
 * asks AppLauncher to toggle the mode and reports onToggled 300 ms later. The icon itself changes
 * only through the broadcast or an explicit updateState call. The owner must call unregister to
 * release the receiver.
 */
package com.solravex.centernotification.view.icontrol.groupsetting;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.util.AttributeSet;

import com.solravex.centernotification.R;
import com.solravex.centernotification.view.icontrol.base.ImageBase;

import unnamed.AppLauncher;

@SuppressLint("AppCompatCustomView")
public class AirPlaneView extends ImageBase {
    public OnAnimationListener listener;

    public Context context;
    public AirplaneReceiver receiver;
    public IntentFilter filter;

    public AirPlaneView(Context context) {
        super(context);
        initReceiver(context);
    }

    public AirPlaneView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initReceiver(context);
    }

    public AirPlaneView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initReceiver(context);
    }

    private void initReceiver(Context context) {
        this.context = context;
        receiver = new AirplaneReceiver();
        filter = new IntentFilter(Intent.ACTION_AIRPLANE_MODE_CHANGED);
        // The receiver stays registered on this context until unregister is called.
        context.registerReceiver(receiver, filter);
    }

    @Override
    public void onClickAction() {
        AppLauncher.toggleAirplaneMode(context);
        // onToggled is reported 300 ms after the toggle call. The delay runs on the Looper of
        // the thread that handles the click.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onToggled();
                }
            }
        }, 300);
    }

    @Override
    public void onPressAnimation() {
        if (listener != null) {
            listener.onPressStarted();
        }
    }

    @Override
    public void onReleaseAnimation() {
        if (listener != null) {
            listener.onPressEnded();
        }
    }

    @Override
    public void onLongPressAnimation() {
        if (listener != null) {
            listener.onLongPressed();
        }
    }

    /**
     * Call this once per registration. Context.unregisterReceiver throws IllegalArgumentException
     * for a receiver that is not registered.
     */
    public void unregister() {
        if (receiver != null) {
            context.unregisterReceiver(receiver);
        }
    }

    /**
     * Reads the system state through AppLauncher each time. Construction does not call this, so
     * the icon is set by a broadcast or by a caller.
     */
    public void updateState() {
        if (AppLauncher.isAirplaneModeOn(context)) {
            setImageResource(R.drawable.ic_setting_airplane_on);
        } else {
            setImageResource(R.drawable.ic_setting_airplane_off);
        }
    }

    public void setOnAnimationListener(ImageBase.OnAnimationListener listener) {
        this.listener = listener;
    }

    /**
     * An inner class, so it can reach the enclosing view's updateState. The broadcast's own
     * context and intent are not used.
     */
    public class AirplaneReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateState();
        }
    }
}
