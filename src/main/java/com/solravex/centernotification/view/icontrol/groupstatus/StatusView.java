/*
 * Status strip that inflates a layout holding Wi-Fi, signal and battery views plus rotation-lock,
 * Bluetooth and location icons, and sizes its row to the status bar height. refreshStatus shows or
 * hides the icons from current system settings, and setIconTint switches them all between white
 * and black. The fade-and-slide methods share one animator field. Each cancels any running
 * animation before starting its own, so the latest call wins.
 */
package com.solravex.centernotification.view.icontrol.groupstatus;

import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.solravex.centernotification.R;
import com.solravex.centernotification.view.statusbar.BatteryView;
import com.solravex.centernotification.view.statusbar.WaveNotyView;
import com.solravex.centernotification.view.statusbar.WifiView;

import unnamed.AppIconLoader;
import unnamed.AppLauncher;

public class StatusView extends RelativeLayout {

    public Context context;
    public RelativeLayout statusLayout;
    public ImageView lockRotateImage;
    public ImageView bluetoothImage;
    public ImageView locationImage;
    public WifiView wifiView;
    public WaveNotyView waveView;
    public BatteryView batteryView;
    /**
     * The status row's params are cast to LinearLayout params, so that row's parent in the layout
     * must be a LinearLayout or the cast throws.
     */
    public LinearLayout.LayoutParams layoutParams;

    public ViewPropertyAnimator animator = null;

    public StatusView(Context context) {
        super(context);
        initViews(context);
    }

    public StatusView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public StatusView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    /**
     * The height is changed on the row's existing params object, and requestLayout is what makes
     * the new height take effect.
     */
    public final void initViews(Context context) {
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.layout_status_control, this, true);
        statusLayout = findViewById(R.id.status);
        layoutParams = (LinearLayout.LayoutParams) statusLayout.getLayoutParams();
        wifiView = findViewById(R.id.wifi_view);
        waveView = findViewById(R.id.wave_view);
        batteryView = findViewById(R.id.battery_view);
        lockRotateImage = findViewById(R.id.imgLockRotate);
        bluetoothImage = findViewById(R.id.imgBluetooth);
        locationImage = findViewById(R.id.imgLocation);
        layoutParams.height = AppIconLoader.getStatusBarHeight(this.context);
        statusLayout.requestLayout();
    }

    /**
     * Passes detachment on to the battery and Wi-Fi views only. The other children get no call.
     */
    public void onDetach() {
        batteryView.onDetach();
        wifiView.onDetach();
    }

    /**
     * The signal, rotation-lock and location icons update at once, while Bluetooth updates 300 ms
     * later.
     */
    public void refreshStatus() {
        waveView.updateSignal();
        updateLockRotate();
        updateBluetoothVisibility();
        if (AppLauncher.isLocationEnabled(context)) {
            locationImage.setVisibility(View.VISIBLE);
        } else {
            locationImage.setVisibility(View.GONE);
        }
    }

    /**
     * new Handler() binds to the calling thread's looper, so this must run on a thread that has
     * one, such as the main thread. Because of the delay, the icon reflects Bluetooth state read
     * 300 ms after the call.
     */
    public void updateBluetoothVisibility() {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (AppLauncher.isBluetoothEnabled()) {
                    bluetoothImage.setVisibility(View.VISIBLE);
                } else {
                    bluetoothImage.setVisibility(View.GONE);
                }
            }
        }, 300);
    }

    /**
     * Sets the Bluetooth icon directly from a state the caller already knows, with no delay or
     * query.
     */
    public void setBluetoothVisible(boolean isVisible) {
        if (isVisible) {
            bluetoothImage.setVisibility(View.VISIBLE);
        } else {
            bluetoothImage.setVisibility(View.GONE);
        }
    }

    /**
     * SRC_ATOP paints the chosen color over the icon's opaque pixels and keeps its transparent
     * areas, so the shapes stay intact.
     */
    public void setIconTint(boolean isLight) {
        waveView.setLightTheme(isLight);
        wifiView.setLightTheme(isLight);
        batteryView.setLightTheme(isLight);
        if (isLight) {
            lockRotateImage.setColorFilter(context.getResources().getColor(R.color.colorWhite), PorterDuff.Mode.SRC_ATOP);
            bluetoothImage.setColorFilter(context.getResources().getColor(R.color.colorWhite), PorterDuff.Mode.SRC_ATOP);
            locationImage.setColorFilter(context.getResources().getColor(R.color.colorWhite), PorterDuff.Mode.SRC_ATOP);
        } else {
            lockRotateImage.setColorFilter(context.getResources().getColor(R.color.colorBlack), PorterDuff.Mode.SRC_ATOP);
            bluetoothImage.setColorFilter(context.getResources().getColor(R.color.colorBlack), PorterDuff.Mode.SRC_ATOP);
            locationImage.setColorFilter(context.getResources().getColor(R.color.colorBlack), PorterDuff.Mode.SRC_ATOP);
        }
    }

    /**
     * When rotation is locked, the icon is shown only below API 23 (M) or when the app may write
     * system settings. Otherwise its visibility is left as it was.
     */
    public void updateLockRotate() {
        if (AppLauncher.isRotationLocked(context)) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Settings.System.canWrite(context)) {
                lockRotateImage.setVisibility(View.VISIBLE);
            }
        } else {
            lockRotateImage.setVisibility(View.GONE);
        }
    }

    /**
     * Visibility follows whether Wi-Fi is connected, not merely switched on. GONE also frees the
     * view's space in the row.
     */
    public void updateWifiVisibility() {
        if (AppLauncher.isWifiConnected(context)) {
            wifiView.setVisibility(View.VISIBLE);
        } else {
            wifiView.setVisibility(View.GONE);
        }
    }

    /**
     * Opacity is forced to full, then the view fades out while sliding to the offset computed for
     * 0. The translation starts from wherever the cancelled animation stopped.
     */
    public void hideAnimated() {
        if (animator != null) {
            animator.cancel();
        }
        setAlpha(1f);
        animator = animate()
                .translationY(AppIconLoader.calculateTranslationY(0f))
                .alpha(0f)
                .setDuration(300)
                .setInterpolator(new AccelerateInterpolator());
        animator.start();
    }

    /**
     * Jumps to the hidden pose (alpha 0, offset for 0) and then animates to full opacity at the
     * offset computed for 1. Scale also returns to 1.
     */
    public void showAnimated() {
        if (animator != null) {
            animator.cancel();
        }
        setAlpha(0f);
        setTranslationY(AppIconLoader.calculateTranslationY(0f));
        animator = animate()
                .translationY(AppIconLoader.calculateTranslationY(1f))
                .scaleX(1f)
                .scaleY(1f)
                .alpha(1f)
                .setDuration(300)
                .setInterpolator(new DecelerateInterpolator());
        animator.start();
    }

    /**
     * progress is the starting fraction. For example, 0.4 starts at alpha 0.4 and the offset
     * computed for 0.4, then animates to alpha 1 and translation 0.
     */
    public void animateIn(float progress) {
        // This ends at translation 0, whereas showAnimated ends at the offset computed for 1.
        if (animator != null) {
            animator.cancel();
        }
        setAlpha(progress);
        setTranslationY(AppIconLoader.calculateTranslationY(progress));

        animator = animate()
                .translationY(0f)
                .alpha(1f)
                .setDuration(300)
                .setInterpolator(new DecelerateInterpolator());
        animator.start();
    }

    /**
     * Sets the pose directly with no animation. For example, a value of 0.5 gives alpha 0.5 and
     * the offset computed for 0.5. It does not cancel the animator, so an animation still running
     * can overwrite these values.
     */
    public void setTransition(float value) {
        setAlpha(value);
        setTranslationY(AppIconLoader.calculateTranslationY(value));
    }
}
