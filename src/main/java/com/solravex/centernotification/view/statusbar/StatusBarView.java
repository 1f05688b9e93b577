/*
 * A status-bar row holds signal, Wi-Fi and battery views sized to the system status bar height. It
 * listens for airplane-mode changes to refresh the signal icon and passes theme and detach calls
 * on to its children. onDetach must pair with the registrations done in init.
 */
package com.solravex.centernotification.view.statusbar;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.solravex.centernotification.R;

import unnamed.AppIconLoader;

public class StatusBarView extends RelativeLayout {
    public Context context;
    public WaveNotyView waveView;
    public WifiView wifiView;
    public BatteryView batteryView;

    public StatusBarView(Context context) {
        super(context);
        init(context);
    }

    public StatusBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public StatusBarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public void onDetach() {
        // Unregisters both receivers here plus those of the battery and Wi-Fi children; each was
        // registered in init, so call this once.
        if (airplaneReceiver != null) {
            context.unregisterReceiver(airplaneReceiver);
        }
        if (timeReceiver != null) {
            context.unregisterReceiver(timeReceiver);
        }
        batteryView.onDetach();
        wifiView.onDetach();
    }

    public final void init(Context context) {
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.view_status_bar, this, true);
        waveView = findViewById(R.id.wave_view);
        wifiView = findViewById(R.id.wifi_view);
        batteryView = findViewById(R.id.battery_view);

        // The receiver fields are already set at this point, because field initializers run after
        // super() and before init is called.
        context.registerReceiver(airplaneReceiver, new IntentFilter(Intent.ACTION_AIRPLANE_MODE_CHANGED));

        IntentFilter timeFilter = new IntentFilter();
        timeFilter.addAction(Intent.ACTION_TIME_TICK);
        timeFilter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        timeFilter.addAction(Intent.ACTION_TIME_CHANGED);
        // register the receiver
        context.registerReceiver(timeReceiver, timeFilter);
    }

    public void refreshWave() {
        waveView.updateSignal();
        // Relayout follows because the signal view may change its icon.
        requestLayout();
    }

    public void setLightTheme(boolean isLightTheme) {
        waveView.setLightTheme(isLightTheme);
        wifiView.setLightTheme(isLightTheme);
        batteryView.setLightTheme(isLightTheme);
    }


    public BroadcastReceiver airplaneReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Toggling airplane mode switches between the airplane icon and live signal listening.
            waveView.updateSignal();
        }
    };

    public BroadcastReceiver timeReceiver = new BroadcastReceiver() {
        // Receives time broadcasts but does nothing with them.
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    };

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Height is forced to the status bar height, overriding what the superclass measured.
        setMeasuredDimension(widthMeasureSpec, AppIconLoader.getStatusBarHeight(context));
    }
}
