/*
 * A status-bar battery widget shows the level as text and as a level drawable, redrawn on every
 * ACTION_BATTERY_CHANGED broadcast. Charging and power-save states use coloured drawables left
 * untinted, while the normal state uses a plain drawable tinted white or black to match the theme.
 * The levelIconTinted flag records which case is on screen, so a theme change either just retints
 * or replays the current battery state to pick the themed charging drawable.
 */
package com.solravex.centernotification.view.statusbar;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PorterDuff;
import android.os.BatteryManager;
import android.os.Build;
import android.os.PowerManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.solravex.centernotification.R;

public class BatteryView extends FrameLayout {
    public ImageView batteryIcon;
    public TextView levelText;
    public ImageView levelIcon;
    public BatteryLevelReceiver receiver;
    public Context context;
    public boolean lightTheme;
    /**
     * True while the plain drawable is showing with a theme tint; false while a charging or
     * power-save drawable is showing.
     */
    public boolean levelIconTinted;
    public PowerManager powerManager;

    public BatteryView(Context context) {
        super(context);
        init(context);
    }

    public BatteryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public BatteryView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }


    /**
     * The receiver is registered once in init, so call this at most once; unregistering twice
     * throws IllegalArgumentException.
     */
    public void onDetach() {
        if (receiver != null) {
            context.unregisterReceiver(receiver);
        }
    }

    public final void init(Context context) {
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.layout_battery, this, true);
        levelText = findViewById(R.id.tv_battery);
        batteryIcon = findViewById(R.id.ivBattery);
        levelIcon = findViewById(R.id.ivBatteryLevel);
        receiver = new BatteryLevelReceiver();
        // register for changes in battery level
        this.context.registerReceiver(receiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        powerManager = (PowerManager) this.context.getSystemService(Context.POWER_SERVICE);
        // Starts true so the first setLightTheme tints the level icon.
        levelIconTinted = true;
    }

    /**
     * The level icon is tinted only while levelIconTinted is set, so the green and yellow icons
     * keep their own colours.
     */
    public void setLightTheme(boolean lightTheme) {
        this.lightTheme = lightTheme;
        if (lightTheme) {
            batteryIcon.setColorFilter(context.getResources().getColor(R.color.colorWhite), PorterDuff.Mode.SRC_ATOP);
            levelText.setTextColor(context.getResources().getColor(R.color.colorWhite));
            if (levelIconTinted) {
                levelIcon.setColorFilter(context.getResources().getColor(R.color.colorWhite), PorterDuff.Mode.SRC_ATOP);
            }
        } else {
            batteryIcon.setColorFilter(context.getResources().getColor(R.color.colorBlack), PorterDuff.Mode.SRC_ATOP);
            levelText.setTextColor(context.getResources().getColor(R.color.colorBlack));
            if (levelIconTinted) {
                levelIcon.setColorFilter(context.getResources().getColor(R.color.colorBlack), PorterDuff.Mode.SRC_ATOP);
            }
        }
        // The charging icon has a variant per theme: the sticky battery state picks it again.
        if (!levelIconTinted) {
            // With a null receiver this registers nothing and returns the current sticky battery
            // intent, or null if none exists.
            Intent battery = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
            if (battery != null) {
                receiver.onReceive(context, battery);
            }
        }
    }

    public class BatteryLevelReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Read as a percentage without EXTRA_SCALE, defaulting to 0 when the extra is missing.
            int currentLevel = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);

            int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
            // A full battery counts as charging, so it also shows the green drawable.
            boolean isCharging = status == BatteryManager.BATTERY_STATUS_CHARGING ||
                    status == BatteryManager.BATTERY_STATUS_FULL;

            levelText.setText(String.valueOf(currentLevel) + "%");
            batteryIcon.setImageResource(R.drawable.ic_battery_border);
            if (isCharging) {
                if (lightTheme) {
                    levelIcon.setImageResource(R.drawable.ic_battery_green);
                } else {
                    levelIcon.setImageResource(R.drawable.ic_battery_green_dark);
                }
                levelIcon.clearColorFilter();
                levelIconTinted = false;
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && powerManager.isPowerSaveMode()) {
                levelIcon.setImageResource(R.drawable.ic_battery_yellow);
                levelIcon.clearColorFilter();
                levelIconTinted = false;
            } else {
                levelIconTinted = true;
                levelIcon.setImageResource(R.drawable.ic_battery);
                if (lightTheme) {
                    levelIcon.setColorFilter(BatteryView.this.context.getResources().getColor(R.color.colorWhite),
                            PorterDuff.Mode.SRC_ATOP);
                } else {
                    levelIcon.setColorFilter(BatteryView.this.context.getResources().getColor(R.color.colorBlack),
                            PorterDuff.Mode.SRC_ATOP);
                }
            }

            // Maps 0–100 to image levels 0–10: 57 gives 5, 9 gives 0, 100 gives 10.
            levelIcon.setImageLevel(currentLevel / 10);
        }
    }
}
