/*
 * An expanded brightness panel in which a vertical seek bar writes the system screen brightness
 * and three buttons toggle automatic brightness and the UI night mode. initView inflates the
 * layout, paints each button from the current system state, syncs the seek bar through
 * updateBrightness and then attaches the seek bar listener. Button taps reach onClick, which
 * dispatches by view identity. On API 23 and above, writes to system settings first check the
 * WRITE_SETTINGS grant and ask for it through AppLauncher instead of writing. Each button gets the
 * white_50 background when its option is on and overlay_50 when it is off, both at start and after
 * each toggle.
 */
package com.solravex.centernotification.view.icontrol.groupseekbar;

import android.Manifest;
import android.app.UiModeManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.solravex.centernotification.R;
import com.solravex.centernotification.controller.service.ICenterService;
import com.solravex.centernotification.view.icontrol.base.verticalseekbar.VerticalSeekBar;

import unnamed.AppLauncher;

public class BrightnessExpandView extends ConstraintLayout implements View.OnClickListener {

    /**
     * Used for resources, settings access, system services and starting activities.
     */
    private Context context;

    private VerticalSeekBar brightnessSeekBar;

    private ImageView brightnessIcon;

    /**
     * Click targets for night mode, automatic brightness and eye comfort; each background shows
     * that option's state.
     */
    private LinearLayout darkAction,autoAction,eyesAction;

    /**
     * Shared by the seek bar listener, which stores the clamped progress, and updateBrightness,
     * which overwrites it with the stored setting.
     */
    private int brightness;

    public BrightnessExpandView(Context context) {
        super(context);
        initView(context);
    }

    public BrightnessExpandView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public BrightnessExpandView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Shared by all constructors. The layout must be inflated before the lookups and listeners.
     * updateBrightness runs before the seek bar listener is attached, so the first sync never
     * reaches it.
     */
    private void initView(Context context){
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.layout_brightness_expanded,this,true);

        brightnessSeekBar = findViewById(R.id.seekbar_brightness);
        brightnessIcon = findViewById(R.id.icon_brightness_expand);
        darkAction = findViewById(R.id.ll_dark_brightness_action);
        autoAction = findViewById(R.id.ll_auto_brightness_action);
        eyesAction = findViewById(R.id.ll_eyes_brightness_action);

        darkAction.setOnClickListener(this);
        autoAction.setOnClickListener(this);
        eyesAction.setOnClickListener(this);

        try {
            // Throws SettingNotFoundException if the mode is absent, and then autoAction keeps its
            // layout background; mode values other than the two checked also leave it unchanged.
            int brightnessMode = Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE);
            if(brightnessMode == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC){
                autoAction.setBackground(context.getResources().getDrawable(R.drawable.background_boder_radius_white_50));
            }else if(brightnessMode == Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL){
                autoAction.setBackground(context.getResources().getDrawable(R.drawable.background_boder_radius_overlay_50));
            }

        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }

        try {
            UiModeManager uiManager = (UiModeManager) context.getSystemService(Context.UI_MODE_SERVICE);
            // Any night mode other than MODE_NIGHT_NO, such as YES or AUTO, shows the button as
            // on.
            int nightMode = uiManager.getNightMode();
            if(nightMode == UiModeManager.MODE_NIGHT_NO){
                darkAction.setBackground(context.getResources().getDrawable(R.drawable.background_boder_radius_overlay_50));
            }else {
                darkAction.setBackground(context.getResources().getDrawable(R.drawable.background_boder_radius_white_50));
            }
        }catch (Exception e){
            e.printStackTrace();
            // On any failure the button falls back to the off look.
            darkAction.setBackground(context.getResources().getDrawable(R.drawable.background_boder_radius_overlay_50));
        }
        try {
            // Eye comfort is painted from the same night-mode value as the dark button, so both
            // buttons start in the same state.
            UiModeManager uiModeManager = (UiModeManager) context.getSystemService(Context.UI_MODE_SERVICE);
            int nightMode = uiModeManager.getNightMode();
            if(nightMode == UiModeManager.MODE_NIGHT_NO){
                eyesAction.setBackground(context.getResources().getDrawable(R.drawable.background_boder_radius_overlay_50));
            }else{
                eyesAction.setBackground(context.getResources().getDrawable(R.drawable.background_boder_radius_white_50));
            }

        }catch (Exception e){
            e.printStackTrace();
            eyesAction.setBackground(context.getResources().getDrawable(R.drawable.background_boder_radius_overlay_50));
        }




        // Syncs the icon and seek bar before the listener below is attached.
        updateBrightness();

        brightnessSeekBar.setOnSeekBarChangeListener(new VerticalSeekBar.OnSeekBarChangeListener() {


            @Override
            public void onStartTrackingTouch(VerticalSeekBar verticalSeekBar) { }

            @Override
            public void onStopTrackingTouch(VerticalSeekBar verticalSeekBar) { }

            @Override
            public void onLongClick(VerticalSeekBar verticalSeekBar) { }

            @Override
            public void onProgressChanged(VerticalSeekBar verticalSeekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    // Progress 0 is raised to brightness 1, so the lowest position writes 1;
                    // updateBrightness maps 1 back to progress 0, which keeps the thumb at the
                    // bottom.
                    brightness = progress;
                    if(brightness <1){ brightness = 1; }
                    // From API 23, writing system settings needs the WRITE_SETTINGS grant. Without
                    // it nothing is written, and the grant is asked for instead.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.System.canWrite(context)) {
                        AppLauncher.requestPermissions(context, new String[]{Manifest.permission.WRITE_SETTINGS});
                        return;
                    }
                    // The mode is forced to manual first so that the written value takes effect
                    // instead of being managed by automatic brightness.
                    Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
                    Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, brightness);
                    // Re-reads the stored value to refresh the icon. For example, progress 150
                    // writes 150, which gives a ratio of about 0.59 and the second icon.
                    updateBrightness();
                }
            }
        });
    }

    /**
     * Flips between automatic and manual brightness, and the seek bar is enabled only in manual
     * mode. Without the grant nothing changes and the permission is requested instead. A missing
     * mode setting is only logged.
     */
    private void toggleAutoBrightness() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.System.canWrite(context)) {
            AppLauncher.requestPermissions(context, new String[]{Manifest.permission.WRITE_SETTINGS});
            return;
        }
        try {
            int brightnessMode = Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE);
            if (brightnessMode == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC) {
                // Disable auto brightness
                Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
                brightnessSeekBar.setEnabled(true);
                autoAction.setBackground(context.getResources().getDrawable(R.drawable.background_boder_radius_overlay_50));
            } else if (brightnessMode == Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL) {
                // Enable auto brightness
                Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
                brightnessSeekBar.setEnabled(false);
                autoAction.setBackground(context.getResources().getDrawable(R.drawable.background_boder_radius_white_50));
            }
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }

    }

    /**
     * If MODIFY_DAY_NIGHT_MODE is granted, MODE_NIGHT_NO becomes YES, any other mode becomes NO,
     * and darkAction's background changes to match. If it is not granted, the method opens the
     * display settings in a new task, which starting from a non-activity context requires, and
     * calls resetControlCenter on the service. Any exception, including one from the night-mode
     * calls, shows a toast.
     */
    private void toggleDarkMode() {
        try {
            int permissionDayNight = context.checkCallingOrSelfPermission("android.permission.MODIFY_DAY_NIGHT_MODE");
            if(permissionDayNight == PackageManager.PERMISSION_GRANTED){
                UiModeManager uiManager = (UiModeManager) context.getSystemService(Context.UI_MODE_SERVICE);
                int nightMode = uiManager.getNightMode();

                if (nightMode == UiModeManager.MODE_NIGHT_NO) {
                    uiManager.setNightMode(UiModeManager.MODE_NIGHT_YES);
                    darkAction.setBackground(context.getResources().getDrawable(R.drawable.background_boder_radius_white_50));
                } else {
                    uiManager.setNightMode(UiModeManager.MODE_NIGHT_NO);
                    darkAction.setBackground(context.getResources().getDrawable(R.drawable.background_boder_radius_overlay_50));
                }
            }else{
                Intent intent = new Intent(Settings.ACTION_DISPLAY_SETTINGS);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                ICenterService.getInstance().resetControlCenter();
            }

        } catch (Exception e) {
            Toast.makeText(context, "Device not supported", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Same steps as toggleDarkMode on the same night-mode setting, but it repaints only
     * eyesAction.
     */
    private void toggleEyeComfort() {
        try {
            int permissionDayNight = context.checkCallingOrSelfPermission("android.permission.MODIFY_DAY_NIGHT_MODE");
            if(permissionDayNight == PackageManager.PERMISSION_GRANTED){
                UiModeManager uiManager = (UiModeManager) context.getSystemService(Context.UI_MODE_SERVICE);
                int nightMode = uiManager.getNightMode();

                if (nightMode == UiModeManager.MODE_NIGHT_NO) {
                    uiManager.setNightMode(UiModeManager.MODE_NIGHT_YES);
                    eyesAction.setBackground(context.getResources().getDrawable(R.drawable.background_boder_radius_white_50));
                } else {
                    uiManager.setNightMode(UiModeManager.MODE_NIGHT_NO);
                    eyesAction.setBackground(context.getResources().getDrawable(R.drawable.background_boder_radius_overlay_50));
                }
            }else{
                Intent intent = new Intent(Settings.ACTION_DISPLAY_SETTINGS);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                ICenterService.getInstance().resetControlCenter();
            }

        } catch (Exception e) {
            Toast.makeText(context, "Device not supported", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Reads SCREEN_BRIGHTNESS, picks one of three icons by its share of 255 and moves the seek bar
     * to that value. For example, 40 gives about 0.16 and the first icon, 128 gives about 0.50 and
     * the second, and 200 gives about 0.78 and the third. A missing setting is logged and nothing
     * is repainted.
     */
    public void updateBrightness(){
        try {
            brightness = Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
            float ratio = brightness/255.0f;
            if(ratio < 0.3f){
                brightnessIcon.setImageResource(R.drawable.ic_brightness_black1);
            }else if(0.3f < ratio && ratio < 0.6f){
                brightnessIcon.setImageResource(R.drawable.ic_brightness_black2);
            }else if(0.6f <= ratio){
                brightnessIcon.setImageResource(R.drawable.ic_brightness_black);
            }
            if(brightness == 1){
                brightnessSeekBar.setProgress(0);
            }else{
                brightnessSeekBar.setProgress(brightness);
            }

            brightnessSeekBar.setEnabled(true);
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Views are matched by identity against the three buttons; any other view does nothing.
     */
    @Override
    public void onClick(View view) {
        if(view == autoAction){
            toggleAutoBrightness();
        }else if(view == darkAction){
            toggleDarkMode();
        }else if(view == eyesAction){
            toggleEyeComfort();
        }
    }
}
