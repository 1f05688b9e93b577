/*
 * Image tile that shows whether Wi-Fi is enabled and forwards touch gestures to one
 * OnAnimationListener. At construction it registers a receiver for connectivity, Wi-Fi state and
 * signal-strength broadcasts. Each broadcast reruns refreshState, which reads
 * WifiManager.isWifiEnabled into wifiEnabled and then picks the on or off icon. The registration
 * lasts until unregisterReceiver is called.
 */
package com.solravex.centernotification.view.icontrol.groupsetting;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.util.AttributeSet;

import com.solravex.centernotification.R;
import com.solravex.centernotification.view.icontrol.base.ImageBase;

import unnamed.AppLauncher;

@SuppressLint("AppCompatCustomView")
public class WifiView extends ImageBase {

    /**
     * The constructor's Context. The receiver is registered and later unregistered against this
     * same instance.
     */
    public Context context;
    public WifiStateReceiver receiver;
    public IntentFilter intentFilter;
    public ImageBase.OnAnimationListener animationListener;

    public boolean wifiEnabled;

    public WifiView(Context context) {
        super(context);
        initReceiver(context);
    }

    public WifiView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initReceiver(context);
    }

    public WifiView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initReceiver(context);
    }

    /**
     * The receiver is registered before the first refreshState, so the icon is correct at once and
     * later changes are caught. RSSI broadcasts can arrive often, and each one rereads the enabled
     * flag and resets the icon.
     */
    private void initReceiver(Context context) {
        this.context = context;
        receiver = new WifiStateReceiver();
        intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        intentFilter.addAction(WifiManager.RSSI_CHANGED_ACTION);
        context.registerReceiver(receiver, intentFilter);
        refreshState();
    }

    @Override
    public void onPress() {
        if (animationListener != null) {
            animationListener.onPressStarted();
        }
    }

    @Override
    public void onRelease() {
        if (animationListener != null) {
            animationListener.onPressEnded();
        }
    }

    /**
     * The toggle is requested first. Only on API 29 (Q) and above is the tap also forwarded, so on
     * lower levels the listener never hears about taps.
     */
    @Override
    public void onTap() {
        AppLauncher.toggleWifi(context);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            if (animationListener != null) {
                animationListener.onTapped();
            }
        }
    }

    @Override
    public void onLongPress() {
        if (animationListener != null) {
            animationListener.onLongPressed();
        }
    }

    /**
     * Pairs with the registration in initReceiver and uses the same stored Context.
     */
    public void unregisterReceiver() {
        if (receiver != null) {
            context.unregisterReceiver(receiver);
        }
    }

    public final void updateIcon() {
        if (wifiEnabled) {
            setImageResource(R.drawable.ic_wifi_on);
        } else {
            setImageResource(R.drawable.ic_wifi_off);
        }
    }

    /**
     * Fetches WifiManager through the application context. wifiEnabled ends up true exactly when
     * isWifiEnabled returns true.
     */
    public final void readWifiState() {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (!wifiManager.isWifiEnabled()) {
            wifiEnabled = false;
        } else {
            wifiEnabled = true;
        }
    }

    /**
     * The order matters: updateIcon only reads wifiEnabled, so the read must come first.
     */
    public void refreshState() {
        readWifiState();
        updateIcon();
    }

    public void setOnAnimationListener(ImageBase.OnAnimationListener listener) {
        animationListener = listener;
    }

    /**
     * An inner class, so onReceive can call the enclosing tile's refreshState. The intent's action
     * and extras are ignored, so any of the three filtered broadcasts triggers the same full
     * reread.
     */
    public class WifiStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            refreshState();
        }

    }
}
