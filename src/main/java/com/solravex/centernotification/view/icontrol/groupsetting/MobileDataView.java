/*
 * Provides a mobile-data tile whose icon is redrawn from AppLauncher.isMobileDataOn each time a
 * connectivity, Wi-Fi state or Wi-Fi signal broadcast arrives. A click requires READ_PHONE_STATE.
 * When it is granted, AppLauncher toggles mobile data and onToggled follows 300 ms later. On
 * Android 10 and later, every click also reports onTapped at once, whether or not the permission
 * was granted, so onTapped arrives before any onToggled. The owner must call unregister to release
 * the receiver registered in the constructor.
 */
package com.solravex.centernotification.view.icontrol.groupsetting;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;

import com.solravex.centernotification.R;
import com.solravex.centernotification.view.icontrol.base.ImageBase;

import unnamed.AppLauncher;
import androidx.core.content.ContextCompat;

@SuppressLint("AppCompatCustomView")
public class MobileDataView extends ImageBase {
    public OnAnimationListener listener;

    public MobileDataView.MobileDataReceiver receiver;
    public IntentFilter filter;
    public Context context;

    public MobileDataView(Context context) {
        super(context);
        initReceiver(context);
    }

    public MobileDataView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initReceiver(context);
    }

    public MobileDataView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initReceiver(context);
    }

    private void initReceiver(Context context) {
        this.context = context;
        receiver = new MobileDataView.MobileDataReceiver();
        filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.RSSI_CHANGED_ACTION);
        // Wi-Fi state and signal-strength changes are included too, so the icon can be redrawn
        // often even when mobile data has not changed.
        context.registerReceiver(receiver, filter);
    }

    @Override
    public void onClickAction() {
        // Without READ_PHONE_STATE the permission is requested and nothing is toggled, so
        // onToggled is not reported on that path.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            AppLauncher.requestPermissions(context, new String[]{Manifest.permission.READ_PHONE_STATE});
        } else {
            AppLauncher.toggleMobileData(context);
            // The Handler binds to the Looper of the thread handling the click, and the 300 ms
            // delay runs there.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onToggled();
                    }
                }
            }, 300);
        }
        // This check sits outside the permission branch. On Android 10 and later, onTapped is
        // reported on both paths.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            if (listener != null) {
                listener.onTapped();
            }
        }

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
     * Queries AppLauncher each time rather than caching a flag, so the icon follows whatever the
     * system reports when the broadcast arrives.
     */
    public void updateIcon() {
        if (AppLauncher.isMobileDataOn(context)) {
            setImageResource(R.drawable.ic_setting_anten_on);
        } else {
            setImageResource(R.drawable.ic_setting_anten_off);
        }
    }

    public void setOnAnimationListener(ImageBase.OnAnimationListener listener) {
        this.listener = listener;
    }

    /**
     * Redraws the icon for every action in the filter, without checking which one arrived.
     */
    public class MobileDataReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateIcon();
        }
    }
}
