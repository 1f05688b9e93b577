/*
 * Shows a screen-mirroring tile that opens a system screen for wireless display. A tap notifies
 * the setting listener and then calls openMirroringSettings, both 300 ms later on the main thread.
 * That method tries the wifi display settings action first and the cast settings action second.
 */
package com.solravex.centernotification.view.icontrol.groupapp;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.Toast;

import com.solravex.centernotification.R;
import com.solravex.centernotification.view.icontrol.base.ImageBase;

import unnamed.SettingClickListener;

public class ScreenMirroringView extends ImageBase {
    public Context context;
    public Handler handler;
    public SettingClickListener clickListener;

    public ScreenMirroringView(Context context) {
        super(context);
        initView(context);
    }

    public ScreenMirroringView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public ScreenMirroringView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    @Override
    public void onRelease() {

    }

    private void initView(Context context) {
        this.context = context;
        // Main looper, so the posted runnable runs on the UI thread.
        handler = new Handler(Looper.getMainLooper());
        setImageResource(R.drawable.ic_screen_mirroring);
        setScaleType(ScaleType.CENTER_INSIDE);
        setBackgroundResource(R.drawable.background_boder_radius_gray);
    }

    @Override
    public void onClick() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (clickListener != null) {
                    clickListener.onSettingClick();
                }
                openMirroringSettings();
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

    public final void openMirroringSettings() {
        try {
            // The action is a raw string rather than a Settings constant; when no activity handles
            // it, startActivity throws ActivityNotFoundException and the fallback below runs.
            Intent intent = new Intent("android.settings.WIFI_DISPLAY_SETTINGS");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            // Fall back to the cast settings when wifi display settings are missing
            try {
                Intent intent = new Intent("android.settings.CAST_SETTINGS");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            } catch (Exception es) {
                Toast.makeText(context, "Device not supported", Toast.LENGTH_LONG).show();
            }
        }
    }

    public void setOnClickSettingListener(SettingClickListener clickListener) {
        this.clickListener = clickListener;
    }


}
