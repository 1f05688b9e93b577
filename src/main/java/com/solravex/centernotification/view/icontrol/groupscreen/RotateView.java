/*
 * Shows the system auto-rotate setting as a lock tile and lets a tap flip it. init inflates the
 * layout, registers settingObserver on the ACCELEROMETER_ROTATION URI and reads the setting into
 * rotateState. A rotateState of 0 draws the white background with lock-on images, and 1 draws the
 * gray background with lock-off images. toggleRotation checks the API 23+ write-settings grant,
 * flips rotateState and redraws with animation through updateIcons. After 300 ms it calls
 * AppLauncher.toggleAutoRotation and the change listener. The registration made in init stays
 * until unregisterObserver is called.
 */
package com.solravex.centernotification.view.icontrol.groupscreen;

import android.Manifest;
import android.content.Context;
import android.database.ContentObserver;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.solravex.centernotification.R;
import com.solravex.centernotification.view.icontrol.base.RelativeLayoutBase;

import unnamed.AppLauncher;
import unnamed.SettingClickListener;

public class RotateView extends RelativeLayoutBase {

    public Context context;

    /*
     * Rotate State 0: Disable 1. Enable
     * */
    public int rotateState;

    public ImageView arrowView;
    public ImageView lockView;

    /**
     * Notified, ahead of the grant request, each time a tap is refused for lack of the
     * write-settings grant.
     */
    public SettingClickListener clickSettingListener;
    /**
     * Called from the delayed task in toggleRotation after AppLauncher.toggleAutoRotation, not at
     * the moment of the tap.
     */
    public OnRotateChangeListener rotateChangeListener;

    public Handler handler;
    /**
     * Built by the field initializer, which runs after the superclass constructor and before init,
     * so it already exists when init registers it.
     */
    public ContentObserver settingObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
        }
    };

    public interface OnRotateChangeListener {
        void onRotateChange();
    }

    public RotateView(Context context) {
        super(context);
        init(context);
    }

    public RotateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public RotateView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @Override
    public void toggleRotation() {
        // Without the grant, rotateState and the icons stay as they are, and the method returns
        // after asking for it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.System.canWrite(context)) {
            if (clickSettingListener != null) {
                clickSettingListener.onSettingClick();
            }
            AppLauncher.requestPermissions(context, new String[]{Manifest.permission.WRITE_SETTINGS});
            return;
        }
        // Any value other than 0 becomes 0, so a state of 1 goes to 0 and then back to 1 on the
        // next tap.
        if (rotateState == 0)
            rotateState = 1;
        else {
            rotateState = 0;
        }

        // The icons change at once from the local state, before the setting itself is written.
        updateIcons();

        // Runs on handler, which is bound to the thread that ran init. A second tap inside the 300
        // ms window flips rotateState back and queues a second toggle.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                AppLauncher.toggleAutoRotation(context);
                if (rotateChangeListener != null) {
                    rotateChangeListener.onRotateChange();
                }
            }
        }, 300);
    }

    @Override
    public void onShow() {
        handleVisible();
    }

    @Override
    public void onHide() {
        handleHidden();
    }

    /**
     * The unlock branch animates arrowView with anim_rotate_arrow_off, while the lock branch uses
     * anim_rotate_lock_on for both images. Values other than 0 and 1 leave the view unchanged.
     */
    public final void updateIcons() {
        if (rotateState == 0) {
            setBackgroundResource(R.drawable.background_boder_radius_white);
            lockView.setImageResource(R.drawable.ic_rotate_lock_on);
            arrowView.setImageResource(R.drawable.ic_rotate_lock_on_arrow);
            lockView.startAnimation(AnimationUtils.loadAnimation(context, R.anim.anim_rotate_lock_on));
            arrowView.startAnimation(AnimationUtils.loadAnimation(context, R.anim.anim_rotate_lock_on));
        } else if (rotateState == 1) {
            setBackgroundResource(R.drawable.background_boder_radius_gray);
            lockView.setImageResource(R.drawable.ic_rotate_lock_off);
            arrowView.setImageResource(R.drawable.ic_rotate_lock_off_arrow);
            lockView.startAnimation(AnimationUtils.loadAnimation(context, R.anim.anim_rotate_lock_off));
            arrowView.startAnimation(AnimationUtils.loadAnimation(context, R.anim.anim_rotate_arrow_off));
        }
    }

    public void unregisterObserver() {
        context.getContentResolver().unregisterContentObserver(settingObserver);
    }

    public final void init(Context context) {
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.layout_rotate, this, true);
        handler = new Handler();
        arrowView = findViewById(R.id.rotate_arrow);
        lockView = findViewById(R.id.rotate_lock);

        // Registered with notifyForDescendants set to true.
        context.getContentResolver().registerContentObserver(Settings.System.getUriFor(Settings.System.ACCELEROMETER_ROTATION), true, settingObserver);

        // Read the current auto-rotate setting
        readRotationSetting(false);

        // Sets the same images as updateIcons but without animation, for the first draw.
        if (rotateState == 0) {
            setBackgroundResource(R.drawable.background_boder_radius_white);
            lockView.setImageResource(R.drawable.ic_rotate_lock_on);
            arrowView.setImageResource(R.drawable.ic_rotate_lock_on_arrow);
        } else if (rotateState == 1) {
            setBackgroundResource(R.drawable.background_boder_radius_gray);
            lockView.setImageResource(R.drawable.ic_rotate_lock_off);
            arrowView.setImageResource(R.drawable.ic_rotate_lock_off_arrow);
        }
    }

    public void readRotationSetting(boolean show) {
        try {
            // Auto-rotate on is stored as 1 and off as 0. A missing setting falls back to 0 below,
            // which gives the locked look.
            rotateState = Settings.System.getInt(context.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION);
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
            rotateState = 0;
        }
    }

    public void setOnClickSettingListener(SettingClickListener listener) {
        this.clickSettingListener = listener;
    }

    public void setOnRotateChangeListener(OnRotateChangeListener listener) {
        this.rotateChangeListener = listener;
    }
}
