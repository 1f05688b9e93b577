/*
 * Shows a flashlight tile that turns the torch on and off through FlashController, whose static
 * isFlashOn is the shared state read at construction, on each tap and inside the toggle. A tap
 * first requires a flash, then, on API 23 and up, the CAMERA permission; a denied permission
 * notifies the setting listener and asks for it through AppLauncher instead of toggling. Otherwise
 * toggleFlash runs 300 ms later, redraws the tile at once and switches the torch 300 ms after
 * that, with flashListener redrawing from the controller's callbacks.
 */
package com.solravex.centernotification.view.icontrol.groupapp;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.Toast;

import com.solravex.centernotification.R;
import com.solravex.centernotification.view.icontrol.base.ImageBase;

import unnamed.AppLauncher;
import unnamed.FlashController;
import androidx.core.content.ContextCompat;
import unnamed.SettingClickListener;

public class FlashLightView extends ImageBase {
    public Context context;
    public Handler handler;
    public SettingClickListener clickListener;
    /**
     * Maps the two states to their looks, white background for on and gray for off; the catch in
     * toggleFlash also calls it directly to put the look back.
     */
    public FlashController.FlashStateListener flashListener = new FlashController.FlashStateListener() {
        @Override
        public void onFlashOn() {
            setImageResource(R.drawable.ic_flashlight_on);
            setBackgroundResource(R.drawable.background_boder_radius_white);
        }

        @Override
        public void onFlashOff() {
            setImageResource(R.drawable.ic_flashlight_off);
            setBackgroundResource(R.drawable.background_boder_radius_gray);
        }
    };

    public FlashLightView(Context context) {
        super(context);
        initView(context);
    }

    public FlashLightView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public FlashLightView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    @Override
    public void onRelease() {

    }

    private void initView(Context context) {
        this.context = context;
        handler = new Handler();
        setScaleType(ScaleType.CENTER_INSIDE);
        // Reads the static state, so a tile built while the torch is already on starts with the on
        // look.
        if (!FlashController.isFlashOn) {
            setImageResource(R.drawable.ic_flashlight_off);
            setBackgroundResource(R.drawable.background_boder_radius_gray);
        } else {
            setImageResource(R.drawable.ic_flashlight_on);
            setBackgroundResource(R.drawable.background_boder_radius_white);
        }
    }

    @Override
    public void onClick() {
        // Checked before the permission, so a device without a flash only gets the short toast and
        // never sees a permission request.
        if (!FlashController.hasFlash(context)) {
            Toast.makeText(context, "no flash!", Toast.LENGTH_SHORT).show();
            return;
        }
        // Greater than LOLLIPOP_MR1 means API 23 or later, where CAMERA is a runtime permission;
        // older devices skip the check.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_DENIED) {
                if (clickListener != null) {
                    clickListener.onSettingClick();
                }
                // Unlike the granted path, the listener call and the request run at once, not
                // after 300 ms.
                AppLauncher.requestPermissions(context, new String[]{Manifest.permission.CAMERA});
            } else {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        toggleFlash();
                    }
                }, 300);
            }
        } else {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    toggleFlash();
                }
            }, 300);
        }


    }

    @Override
    public void onShow() {
        show();
    }

    @Override
    public void onHide() {
        hide();
    }


    public final void toggleFlash() {
        // Show the new state right away, then switch the torch
        if (!FlashController.isFlashOn) {
            setImageResource(R.drawable.ic_flashlight_on);
            setBackgroundResource(R.drawable.background_boder_radius_white);
        } else {
            setImageResource(R.drawable.ic_flashlight_off);
            setBackgroundResource(R.drawable.background_boder_radius_gray);
        }
        // From tap to torch switch takes 600 ms in all: 300 ms before toggleFlash and 300 ms here,
        // with the new look shown at the halfway point.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // On an error the torch keeps its state, and the look set above returns to it.
                try {
                    // isFlashOn is read again here rather than captured earlier, so the call asks
                    // for the opposite of whatever the state is when the delay ends.
                    if (FlashController.isFlashOn) {
                        FlashController.getInstance().setFlash(false, flashListener, context);
                    } else {
                        FlashController.getInstance().setFlash(true, flashListener, context);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    if (FlashController.isFlashOn) {
                        flashListener.onFlashOn();
                    } else {
                        flashListener.onFlashOff();
                    }
                }
            }
        }, 300);

    }

    public void setOnClickSettingListener(SettingClickListener clickListener) {
        this.clickListener = clickListener;
    }
}
