/*
 * A compound view that binds a vertical seek bar to the system screen brightness setting and shows
 * an icon for the current level. A user drag writes the value to Settings.System, setting the mode
 * to manual first, then calls refreshBrightness to read it back and update the icon and the bar.
 * On API 23 and above without the WRITE_SETTINGS grant, it notifies the setting listener and
 * requests that permission instead of writing. Touch start and stop drive enlarge and restore
 * animations, and fadeIn, fadeOut and applyProgress drive its entry and exit. All of these share
 * the single animator field, and each animated one cancels it before starting.
 */
package com.solravex.centernotification.view.icontrol.groupseekbar;

import android.Manifest;
import android.animation.Animator;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewPropertyAnimator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.solravex.centernotification.R;
import com.solravex.centernotification.view.icontrol.base.verticalseekbar.VerticalSeekBar;

import unnamed.AppLauncher;
import unnamed.LongClickSeekBarListener;
import unnamed.AppIconLoader;
import unnamed.SettingClickListener;

public class BrightnessView extends ConstraintLayout {
    /**
     * Kept by initView so the seek bar listener and refreshBrightness can reach the content
     * resolver and request permissions.
     */
    private Context context;
    private VerticalSeekBar seekBar;
    private ImageView iconBrightness;
    /**
     * The one animation handle shared by every animation method; each cancels it first so two
     * animations never set scale or alpha at the same time.
     */
    private ViewPropertyAnimator animator = null;
    /**
     * True only while the enlarge animation runs; it is cleared on cancel and in animateRestore,
     * so the 1.05 settle step runs only when the enlarge ends on its own.
     */
    private boolean scaling;

    /**
     * The last brightness written from the bar or read back from Settings; the listener and
     * refreshBrightness both overwrite it.
     */
    private int brightness = 0;

    private LongClickSeekBarListener longClickSeekBarListener;
    private SettingClickListener clickSettingListener;

    public void setOnClickSettingListener(SettingClickListener clickSettingListener){
        this.clickSettingListener = clickSettingListener;
    }

    public void setOnLongClickSeekBarListener(LongClickSeekBarListener longClickSeekBarListener){
        this.longClickSeekBarListener = longClickSeekBarListener;
    }

    public BrightnessView(Context context) {
        super(context);
        initView(context);
    }

    public BrightnessView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public BrightnessView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Registered in initView after the first refreshBrightness, so the initial bar position is set
     * before any callback can fire.
     */
    VerticalSeekBar.OnSeekBarChangeListener seekBarListener = new VerticalSeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(VerticalSeekBar verticalSeekBar, int progress, boolean fromUser) {
            // Only changes flagged as coming from the user write the setting, so code that sets
            // the bar does not write it back.
            if (fromUser){
                brightness = progress;

                // Keeps the written value at 1 or above, so a drag to progress 0 never stores 0.
                if (brightness < 1)
                    brightness = 1;

                // From API 23, writing system settings needs the WRITE_SETTINGS grant; without it
                // nothing is written, and each progress change notifies the listener and asks for
                // the permission again.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (!Settings.System.canWrite(context)) {
                        if (clickSettingListener != null){
                            clickSettingListener.onSettingClick();
                        }
                        AppLauncher.requestPermissions(context, new String[]{Manifest.permission.WRITE_SETTINGS});
                    } else {
                        // Manual mode is written before the value so the stored SCREEN_BRIGHTNESS
                        // is applied instead of automatic brightness.
                        android.provider.Settings.System.putInt(context.getContentResolver(),
                                android.provider.Settings.System.SCREEN_BRIGHTNESS_MODE,
                                android.provider.Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
                        android.provider.Settings.System.putInt(context.getContentResolver(), android.provider.Settings.System.SCREEN_BRIGHTNESS, brightness);

                        // Reading back means the icon and bar show what was stored; a drag to 0 is
                        // stored as 1 and then shown as 0.
                        refreshBrightness();
                    }
                } else {
                    android.provider.Settings.System.putInt(context.getContentResolver(),
                            android.provider.Settings.System.SCREEN_BRIGHTNESS_MODE,
                            android.provider.Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
                    android.provider.Settings.System.putInt(context.getContentResolver(), android.provider.Settings.System.SCREEN_BRIGHTNESS, brightness);

                    refreshBrightness();
                }
            }
        }

        @Override
        public void onStartTrackingTouch(VerticalSeekBar verticalSeekBar) {
            // The parent is told not to intercept touches so a vertical drag is not taken over by
            // a scrolling container. The permission check also runs here, so the request appears
            // as soon as the touch starts.
            animateEnlarge();
            verticalSeekBar.getParent().requestDisallowInterceptTouchEvent(true);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (!Settings.System.canWrite(context)){
                    if (clickSettingListener != null){
                        clickSettingListener.onSettingClick();
                    }
                    AppLauncher.requestPermissions(context, new String[]{Manifest.permission.WRITE_SETTINGS});
                }
            }
        }

        @Override
        public void onStopTrackingTouch(VerticalSeekBar verticalSeekBar) {
            // Lets the parent intercept touches again once the drag ends, and shrinks the view
            // back.
            verticalSeekBar.getParent().requestDisallowInterceptTouchEvent(false);
            animateRestore();
        }

        @Override
        public void onLongClick(VerticalSeekBar verticalSeekBar) {
            // The long click is forwarded only when settings can be written: on API 23 and above
            // that needs canWrite, and below it always holds.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Settings.System.canWrite(context)) {
                if (longClickSeekBarListener != null){
                    longClickSeekBarListener.onLongClick();
                }
            } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                if (longClickSeekBarListener != null){
                    longClickSeekBarListener.onLongClick();
                }
            }
        }
    };

    /**
     * Places the view at one point of its entry transition without animating. Progress is used
     * directly as alpha, so 0.5 gives half opacity, and scale and offset come from AppIconLoader
     * for the same value.
     */
    public void applyProgress(float progress) {
        setScaleX(AppIconLoader.scaleXFor(progress));
        setScaleY(AppIconLoader.scaleYFor(progress));
        setAlpha(progress);
        setTranslationY(AppIconLoader.translationYFor(progress));
    }

    /**
     * Jumps to the state for the given progress, then animates over 300 ms to the progress-1
     * offset with full scale and alpha, slowing at the end. This lets an entry continue from a
     * partial drag.
     */
    public void fadeIn(float progress) {
        if (animator != null)
            animator.cancel();

        setScaleX(AppIconLoader.scaleXFor(progress));
        setScaleY(AppIconLoader.scaleYFor(progress));
        setAlpha(progress);
        setTranslationY(AppIconLoader.translationYFor(progress));

        animator = animate().translationY(AppIconLoader.translationYFor(1f))
                .scaleX(1f)
                .scaleY(1f)
                .alpha(1f)
                .setDuration(300)
                .setInterpolator(new DecelerateInterpolator());
        animator.start();
    }

    /**
     * Starts from full scale and alpha and keeps the current offset. It then speeds up over 300 ms
     * toward 0.6 scale, full transparency and the progress-0 offset.
     */
    public void fadeOut() {
        if (animator != null)
            animator.cancel();

        setScaleX(1f);
        setScaleY(1f);
        setAlpha(1f);

        animator = animate().translationY(AppIconLoader.translationYFor(0f))
                .scaleX(0.6f)
                .scaleY(0.6f)
                .alpha(0f)
                .setDuration(300)
                .setInterpolator(new AccelerateInterpolator());
        animator.start();
    }

    /**
     * The layout is inflated before findViewById. refreshBrightness needs both children found, and
     * the listener is attached last.
     */
    private void initView(Context context) {
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.layout_setting_brightness, this, true);

        seekBar = findViewById(R.id.seek_bar_brightness);
        iconBrightness = findViewById(R.id.icon_brightness);

        refreshBrightness();

        seekBar.setOnSeekBarChangeListener(seekBarListener);
    }

    /**
     * Grows to 1.1 over 300 ms. If the enlarge is not cancelled, the listener then settles the
     * view at 1.05 for the rest of the drag.
     */
    private void animateEnlarge() {
        if (animator != null) {
            animator.cancel();
        }
        scaling = true;
        animator = animate().scaleX(1.1f).scaleY(1.1f);
        animator.setDuration(300).setInterpolator(new DecelerateInterpolator());

        animator.setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // A cancelled animation also reports its end. The flag cleared in
                // onAnimationCancel stops the settle step in that case. The listener is dropped
                // first, or the settle's own end would start it again, endlessly.
                if (scaling) {
                    animate().setListener(null).scaleX(1.05f).scaleY(1.05f).start();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                scaling = false;
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        animator.start();
    }

    private void animateRestore() {
        if (animator != null) {
            animator.cancel();
        }
        // Cleared here as well because animate() returns the view's same animator, whose enlarge
        // listener may still be attached. When this restore ends, its onAnimationEnd sees false
        // and does not start the settle.
        scaling = false;
        animator = animate().scaleX(1f).scaleY(1f);
        animator.setDuration(300).setInterpolator(new AccelerateInterpolator());

        animator.start();
    }

    /**
     * Reads SCREEN_BRIGHTNESS and picks an icon from brightness / 255. Below 0.3 shows the low
     * icon, between 0.3 and 0.6 the middle one, and 0.6 and above the full one. For example, 128
     * gives about 0.50 and the middle icon. The raw value then becomes the bar progress.
     */
    public void refreshBrightness(){
        try {
            brightness = android.provider.Settings.System.getInt(context.getContentResolver(), android.provider.Settings.System.SCREEN_BRIGHTNESS);
            float ratio = brightness / 255f;

            if ( ratio < 0.3f ) {
                iconBrightness.setImageResource(R.drawable.ic_brightness_black1);
            } else if(0.3f < ratio && ratio < 0.6f){
                iconBrightness.setImageResource(R.drawable.ic_brightness_black2);
            } else if(0.6f <= ratio){
                iconBrightness.setImageResource(R.drawable.ic_brightness_black);
            }

            /*
            A progress of 0 is stored as brightness 1, so show 1 as 0
             */
            if (brightness == 1){
                seekBar.setProgress(0);
            } else {
                seekBar.setProgress(brightness);
            }

        } catch(Settings.SettingNotFoundException e){
            // When the setting is missing, the stack trace is printed and the icon and bar keep
            // their previous state.
            e.printStackTrace();
        }
    }
}
