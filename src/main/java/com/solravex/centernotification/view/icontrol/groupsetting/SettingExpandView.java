/*
 * Shows an expanded panel of six setting toggles, each with an icon and a status text, inflated
 * from one layout. A single click listener picks the setting by comparing view identity. Airplane,
 * mobile data and location are shown only when refreshAll reads them from AppLauncher. Wi-Fi,
 * Bluetooth and sync keep local flags that a click flips and redraws at once.
 * OnSettingExpandListener.onChanged fires after the airplane, data and location toggles, and after
 * the Wi-Fi toggle on Android 10 and later. refreshAll re-reads every state and redraws all six
 * rows.
 */
package com.solravex.centernotification.view.icontrol.groupsetting;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.solravex.centernotification.R;
import com.solravex.centernotification.view.textview.TextViewRegular;

import unnamed.AppLauncher;

public class SettingExpandView extends ConstraintLayout {
    public interface OnSettingExpandListener {
        public void onChanged();
    }

    public SettingExpandView.OnSettingExpandListener listener;

    /**
     * These three flags are cached and drawn by their update methods. refreshAll re-reads them
     * from AppLauncher. Wi-Fi is also re-read in updateWifiUi.
     */
    public boolean wifiEnabled;
    public boolean syncEnabled;
    public boolean bluetoothEnabled;
    public Context context;

    public ImageView airplaneIcon, dataIcon, wifiIcon, bluetoothIcon, syncIcon, locationIcon;
    public TextViewRegular airplaneStatusText, dataStatusText, wifiStatusText, bluetoothStatusText, syncStatusText, locationStatusText;

    /**
     * Compares by reference against the six icon fields, so it only acts on views that initViews
     * has assigned.
     */
    public OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == airplaneIcon) {
                AppLauncher.toggleAirplaneMode(context);
                if (listener != null) {
                    listener.onChanged();
                }
            } else if (v == dataIcon) {
                AppLauncher.toggleMobileData(context);
                if (listener != null) {
                    listener.onChanged();
                }
            } else if (v == wifiIcon) {
                AppLauncher.toggleWifi(context);
                // updateWifiUi calls readWifiState. The flipped flag is therefore replaced by what
                // WifiManager reports at that moment, which may still be the old state.
                wifiEnabled = !wifiEnabled;
                updateWifiUi();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    if (listener != null) {
                        listener.onChanged();
                    }
                }
            } else if (v == bluetoothIcon) {
                AppLauncher.toggleBluetooth();
                // Bluetooth and sync are flipped locally and redrawn without calling onChanged.
                // Their rows stay as flipped until refreshAll re-reads them.
                bluetoothEnabled = !bluetoothEnabled;
                updateBluetoothUi();
            } else if (v == syncIcon) {
                AppLauncher.toggleSync();
                syncEnabled = !syncEnabled;
                updateSyncUi();
            } else if (v == locationIcon) {
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                // FLAG_ACTIVITY_NEW_TASK is required to start an activity from a context that is
                // not an Activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                AppLauncher.toggleLocation(context);
                if (listener != null) {
                    listener.onChanged();
                }
            }
        }
    };

    public SettingExpandView(Context context) {
        super(context);
        initViews(context);
    }

    public SettingExpandView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public SettingExpandView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    public final void initViews(Context context) {
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.layout_setting_expand, this, true);
        airplaneIcon = findViewById(R.id.airplane_expand);
        dataIcon = findViewById(R.id.data_expand);
        wifiIcon = findViewById(R.id.wifi_expand);
        bluetoothIcon = findViewById(R.id.bluetooth_expand);
        syncIcon = findViewById(R.id.sync_expand);
        locationIcon = findViewById(R.id.location_expand);

        airplaneStatusText = findViewById(R.id.airplane_expand_status);
        dataStatusText = findViewById(R.id.data_expand_status);
        wifiStatusText = findViewById(R.id.wifi_expand_status);
        bluetoothStatusText = findViewById(R.id.bluetooth_expand_status);
        syncStatusText = findViewById(R.id.sync_expand_status);
        locationStatusText = findViewById(R.id.location_expand_status);

        airplaneIcon.setOnClickListener(clickListener);
        dataIcon.setOnClickListener(clickListener);
        wifiIcon.setOnClickListener(clickListener);
        bluetoothIcon.setOnClickListener(clickListener);
        syncIcon.setOnClickListener(clickListener);
        locationIcon.setOnClickListener(clickListener);

        // The flags are seeded here, but nothing is drawn. The icons and texts show the layout's
        // defaults until refreshAll or an update method runs.
        syncEnabled = AppLauncher.isSyncEnabled();
        bluetoothEnabled = AppLauncher.isBluetoothEnabled();
        wifiEnabled = AppLauncher.isWifiEnabled(context);
    }

    public void refreshAll() {
        if (AppLauncher.isAirplaneModeOn(context)) {
            airplaneIcon.setImageResource(R.drawable.ic_setting_airplane_on);
            airplaneStatusText.setText(R.string.status_on);
        } else {
            airplaneIcon.setImageResource(R.drawable.ic_setting_airplane_off);
            airplaneStatusText.setText(R.string.status_off);
        }

        if (AppLauncher.isMobileDataOn(context)) {
            dataIcon.setImageResource(R.drawable.ic_setting_anten_on);
            dataStatusText.setText(R.string.status_on);
        } else {
            dataIcon.setImageResource(R.drawable.ic_setting_anten_off);
            dataStatusText.setText(R.string.status_off);
        }
        if (AppLauncher.isLocationEnabled(context)) {
            locationIcon.setImageResource(R.drawable.ic_location_on);
            locationStatusText.setText(R.string.status_on);
        } else {
            locationIcon.setImageResource(R.drawable.ic_location_off);
            locationStatusText.setText(R.string.status_off);
        }

        syncEnabled = AppLauncher.isSyncEnabled();
        bluetoothEnabled = AppLauncher.isBluetoothEnabled();
        wifiEnabled = AppLauncher.isWifiEnabled(context);

        // Wi-Fi is redrawn first. updateWifiUi re-reads the Wi-Fi state itself, so the value set
        // just above is read again.
        updateWifiUi();
        updateBluetoothUi();
        updateSyncUi();
    }

    public final void updateBluetoothUi() {
        if (bluetoothEnabled) {
            bluetoothIcon.setImageResource(R.drawable.ic_bluetooth_on);
            bluetoothStatusText.setText(R.string.status_on);
        } else {
            bluetoothIcon.setImageResource(R.drawable.ic_bluetooth_off);
            bluetoothStatusText.setText(R.string.status_off);
        }
    }

    public final void readWifiState() {
        // The WifiManager is taken from the application context, not from this view's context.
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (!wifiManager.isWifiEnabled()) {
            wifiEnabled = false;
        } else {
            wifiEnabled = true;
        }
    }

    public final void updateSyncUi() {
        if (syncEnabled) {
            // Sync is shown through the icon's background, not its image. Both toggle states use
            // the same icon.
            syncIcon.setBackgroundResource(R.drawable.background_pure_30);
            syncStatusText.setText(R.string.status_on);
        } else {
            syncIcon.setBackgroundResource(R.drawable.background_tranparent_30);
            syncStatusText.setText(R.string.status_off);
        }
    }

    public final void updateWifiUi() {
        readWifiState();
        if (wifiEnabled) {
            wifiIcon.setImageResource(R.drawable.ic_wifi_on);
            wifiStatusText.setText(R.string.status_on);
            // When Wi-Fi is on, the network name replaces the On text. A name containing "unknown"
            // in any letter case leaves the On text in place.
            String network = AppLauncher.getWifiName(context);
            if (!network.toLowerCase().contains("unknown")) {
                wifiStatusText.setText(network);
            }
        } else {
            wifiIcon.setImageResource(R.drawable.ic_wifi_off);
            wifiStatusText.setText(R.string.status_off);
        }
    }

    /**
     * Only one listener is kept. Setting a new one replaces the old one, and null stops the
     * onChanged calls.
     */
    public void setOnSettingExpandListener(SettingExpandView.OnSettingExpandListener listener) {
        this.listener = listener;
    }
}
