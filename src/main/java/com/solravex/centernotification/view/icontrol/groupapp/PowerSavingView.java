/*
 * Shows a battery-saver tile whose look reflects PowerManager.isPowerSaveMode at construction and
 * whose tap opens the system battery saver settings. The tap notifies the setting listener and
 * then opens the settings, both 300 ms later on the main thread. The tile never changes power save
 * mode itself, and its look is set only in initView.
 */
package com.solravex.centernotification.view.icontrol.groupapp;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.provider.Settings;
import android.util.AttributeSet;
import android.widget.Toast;

import com.solravex.centernotification.R;
import com.solravex.centernotification.view.icontrol.base.ImageBase;

import unnamed.SettingClickListener;

public class PowerSavingView extends ImageBase {
    public Context context;
    public Handler handler;
    public SettingClickListener clickListener;

    public PowerSavingView(Context context) {
        super(context);
        initView(context);
    }

    public PowerSavingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public PowerSavingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    @Override
    public void onRelease() {

    }

    private void initView(Context context) {
        this.context = context;
        handler = new Handler(Looper.getMainLooper());
        // A failed lookup, for example a null service, falls back to the gray off look, the same
        // as when saver mode is off.
        try {
            PowerManager powerManager = (PowerManager) this.context.getSystemService(Context.POWER_SERVICE);
            // On means the white background with the on icon and off means gray, the same pairing
            // the dark mode and flashlight tiles use for active versus inactive.
            if (powerManager.isPowerSaveMode()) {
                setImageResource(R.drawable.ic_battery_low_on);
                setScaleType(ScaleType.CENTER_INSIDE);
                setBackgroundResource(R.drawable.background_boder_radius_white);
            } else {
                setImageResource(R.drawable.ic_battery_low);
                setScaleType(ScaleType.CENTER_INSIDE);
                setBackgroundResource(R.drawable.background_boder_radius_gray);
            }
        } catch (Exception e) {
            e.printStackTrace();
            setImageResource(R.drawable.ic_battery_low);
            setScaleType(ScaleType.CENTER_INSIDE);
            setBackgroundResource(R.drawable.background_boder_radius_gray);
        }

    }

    @Override
    public void onClick() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (clickListener != null) {
                    clickListener.onSettingClick();
                }
                openPowerSettings();
            }
        },300);

    }

    @Override
    public void onShow() {
        show();
    }

    @Override
    public void onHide() {
        hide();
    }

    public final void openPowerSettings() {
        try {
            Intent intent = new Intent(Settings.ACTION_BATTERY_SAVER_SETTINGS);
            // NEW_TASK lets the activity start from a context that may not be an Activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            // Any failure to start, such as no activity handling ACTION_BATTERY_SAVER_SETTINGS,
            // becomes a long toast instead of an exception in the posted runnable.
            Toast.makeText(context, "Device not supported", Toast.LENGTH_LONG).show();
        }
    }
    public void setOnClickSettingListener(SettingClickListener clickListener) {
        this.clickListener = clickListener;
    }
}
