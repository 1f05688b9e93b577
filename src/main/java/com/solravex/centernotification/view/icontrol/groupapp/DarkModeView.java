/*
 * Shows a dark-mode icon tile that, on tap, flips the system night mode or opens the display
 * settings. The icon and background are picked once in initView from UiModeManager's current mode,
 * and toggleDarkMode changes the mode without redrawing the tile. A tap notifies the setting
 * listener and then toggles, both 300 ms later on the main thread.
 */
package com.solravex.centernotification.view.icontrol.groupapp;

import android.app.UiModeManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.AttributeSet;
import android.widget.Toast;

import com.solravex.centernotification.R;
import com.solravex.centernotification.view.icontrol.base.ImageBase;

import unnamed.SettingClickListener;

public class DarkModeView extends ImageBase {
    public Context context;
    public Handler handler;
    public SettingClickListener clickListener;

    public DarkModeView(Context context) {
        super(context);
        initView(context);
    }

    public DarkModeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public DarkModeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    @Override
    public void onRelease() {

    }

    private void initView(Context context) {
        this.context = context;
        handler = new Handler(Looper.getMainLooper());
        // Any failure while reading the mode, such as a null UiModeManager, drops to the catch and
        // shows the off look, the same as day mode.
        try {
            UiModeManager uiModeManager = (UiModeManager) this.context.getSystemService(Context.UI_MODE_SERVICE);
            // Only MODE_NIGHT_NO counts as off; YES, AUTO or any other value shows the on icon
            // with the white background.
            if (uiModeManager.getNightMode() == UiModeManager.MODE_NIGHT_NO) {
                setImageResource(R.drawable.ic_dark_mode_off);
                setScaleType(ScaleType.CENTER_INSIDE);
                setBackgroundResource(R.drawable.background_boder_radius_gray);
            } else {
                setImageResource(R.drawable.ic_dark_mode_on);
                setScaleType(ScaleType.CENTER_INSIDE);
                setBackgroundResource(R.drawable.background_boder_radius_white);
            }
        } catch (Exception e) {
            e.printStackTrace();
            setImageResource(R.drawable.ic_dark_mode_off);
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
                toggleDarkMode();
            }
        }, 300);

    }

    @Override
    public void onShow() {
        show();
    }

    @Override
    public void onHide() {
        hide();
    }

    public final void toggleDarkMode() {
        try {
            // When the permission is held, the mode is set directly; otherwise the user is sent to
            // the settings screen.
            if (context.checkCallingOrSelfPermission("android.permission.MODIFY_DAY_NIGHT_MODE") == PackageManager.PERMISSION_GRANTED) {
                UiModeManager uiModeManager = (UiModeManager) context.getSystemService(Context.UI_MODE_SERVICE);
                // Here too only MODE_NIGHT_NO counts as day, so a toggle from AUTO sets
                // MODE_NIGHT_NO rather than YES.
                if (uiModeManager.getNightMode() == UiModeManager.MODE_NIGHT_NO) {
                    uiModeManager.setNightMode(UiModeManager.MODE_NIGHT_YES);
                } else {
                    uiModeManager.setNightMode(UiModeManager.MODE_NIGHT_NO);
                }
            } else {
                // Without the permission, let the user switch it in the display settings
                Intent intent = new Intent(Settings.ACTION_DISPLAY_SETTINGS);
                // NEW_TASK is needed because the context may not be an Activity, and starting an
                // activity from a non-Activity context requires that flag.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        } catch (Exception e) {
            // Any exception from the system service or from starting settings ends here as a long
            // toast, so it does not escape the posted runnable.
            Toast.makeText(context, "Device not supported", Toast.LENGTH_LONG).show();
        }


    }

    public void setOnClickSettingListener(SettingClickListener clickListener) {
        this.clickListener = clickListener;
    }
}
