/*
 * Shows the Wi-Fi on or off icon, reading AppLauncher.isWifiEnabled once at construction and again
 * on every Wi-Fi state or network state broadcast. init runs from every constructor, so each
 * instance registers its own receiver and holds it until onDetach unregisters it; setLightTheme
 * only tints the icon and is independent of the state.
 */
package com.solravex.centernotification.view.statusbar;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PorterDuff;
import android.net.wifi.WifiManager;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.solravex.centernotification.R;

import unnamed.AppLauncher;

/**
 * Wi-Fi icon of the status rows. It follows the Wi-Fi state through a receiver registered at
 * construction, which onDetach unregisters.
 */
@SuppressLint("AppCompatCustomView")
public class WifiView extends ImageView {
    public Context context;
    public WifiReceiver receiver;

    public WifiView(Context context) {
        super(context);
        init(context);
    }

    public WifiView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public WifiView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public final void init(Context context) {
        this.context = context;
        receiver = new WifiReceiver();
        IntentFilter filter = new IntentFilter(WifiManager.WIFI_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        context.registerReceiver(receiver, filter);
        // Sets the first icon without waiting for a broadcast to arrive.
        updateState();
    }

    public void updateState() {
        setImageResource(AppLauncher.isWifiEnabled(context) ? R.drawable.ic_wifi_on : R.drawable.ic_wifi_off);
    }

    /**
     * Call this once, when the view is discarded.
     */
    public void onDetach() {
        // Unregistering a receiver that is no longer registered throws IllegalArgumentException,
        // so this runs once per view.
        context.unregisterReceiver(receiver);
    }

    public void setLightTheme(boolean lightTheme) {
        // Light theme tints with colorWhite, dark with colorBlack; SRC_ATOP keeps the drawable's
        // alpha, so only its drawn pixels change colour.
        setColorFilter(context.getResources().getColor(lightTheme ? R.color.colorWhite : R.color.colorBlack), PorterDuff.Mode.SRC_ATOP);
    }

    public class WifiReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateState();
        }
    }
}
