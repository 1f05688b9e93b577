/*
 * Walks the user through three grants in a fixed order: notification access, drawing over other
 * apps, then the ICenterService service being enabled. refreshPermissionUi reads all three states,
 * resets every row to a compact disabled look and marks granted rows. It then enlarges and enables
 * only the first missing one, so just one row is tappable at a time. Tapping it opens the matching
 * system settings screen, and for notification and overlay access a watcher thread polls until the
 * grant appears, then relaunches this activity. Each onResume repeats the refresh, and once
 * everything is granted OverlayPermissionHelper is shown once, after which either answer opens
 * SettingsActivity.
 */
package com.solravex.centernotification.controller.activity;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.solravex.centernotification.R;
import com.solravex.centernotification.controller.service.ICenterService;
import com.ironsource.mediationsdk.IronSource;

import unnamed.OverlayPermissionHelper;
import unnamed.OverlayPermissionListener;
import unnamed.PermissionChecker;
import androidx.core.content.ContextCompat;

public class StartAppPermissionActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * These hold the latest results of readPermissionStates; resetRowStyles and
     * refreshPermissionUi read them, so they must be refreshed first.
     */
    public boolean isNotificationAccess;
    public boolean isOverlayAccess;
    public boolean isAccessibilityService;
    public Context context;
    public Activity activity;
    public ImageView notificationButton;
    public ImageView appearButton;
    public ImageView accessibilityButton;
    public ImageView notificationStateIcon;
    public ImageView appearStateIcon;
    public ImageView accessibilityStateIcon;
    public TextView notificationText;
    public TextView appearOnTopText;
    public TextView accessibilityText;
    public TextView notificationDetail;
    public TextView appearOnTopDetail;
    public TextView accessibilityDetail;
    /**
     * Each holds the button's own layout params object, resized in place by scaleLayoutParams and
     * reapplied with setLayoutParams.
     */
    public ViewGroup.LayoutParams notificationParams;
    public ViewGroup.LayoutParams appearParams;
    public ViewGroup.LayoutParams accessibilityParams;
    public ContentResolver contentResolver;
    public String appPackage;
    /**
     * Taken from the system display metrics in onCreate; every row size is a fraction of it.
     */
    public int screenWidth;
    /**
     * Drawable resource ids and resolved colors, set once in onCreate and used to switch rows
     * between the highlighted and plain styles.
     */
    public int clickableBackground;
    public int disabledBackground;
    public int titleColor;
    public int whiteTextColor;
    /**
     * Set once the helper has been shown, so later resumes with everything granted do not show it
     * again; only onCreate clears it.
     */
    public boolean permissionRequested;
    // The one thread watching for a grant while a settings screen is open; clearing or replacing
    // it ends the previous one.
    public volatile Thread settingsWatcher;


    // Opens the settings screen in its own task, kept out of recents
    public final Intent applyPermissionFlags(Intent intent) {
        // setFlags first replaces whatever flags the intent carried, then the other two are added.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        return intent;
    }


    public final void readPermissionStates(){
        this.isNotificationAccess = PermissionChecker.isNotificationAccessGranted(this.contentResolver, this.appPackage);
        this.isOverlayAccess = PermissionChecker.canDrawOverlay(this.context);
        this.isAccessibilityService = PermissionChecker.isServiceEnabled(this.context, ICenterService.class);
    }



    /**
     * Enables the row, shows its detail text, gives it the clickable background, a row height of
     * 0.21 times the screen width and a white 20 sp title; the two highlight methods below do the
     * same for their rows.
     */
    public final void highlightAccessibilityRow(){
        this.accessibilityButton.setEnabled(true);
        this.accessibilityDetail.setVisibility(View.VISIBLE);
        this.accessibilityButton.setBackgroundResource(this.clickableBackground);
        // On a 1080 px wide screen this makes the row 972 by 226 px, against 972 by 162 in the
        // plain style.
        this.accessibilityParams = scaleLayoutParams(this.accessibilityParams, 0.21f);
        this.accessibilityButton.setLayoutParams(this.accessibilityParams);
        this.accessibilityText.setTextColor(this.whiteTextColor);
        this.accessibilityText.setTextSize(20.0f);
        this.accessibilityStateIcon.setBackgroundResource(R.drawable.ic_accessibility);
    }

    public final void highlightNotificationRow(){
        this.notificationButton.setEnabled(true);
        this.notificationDetail.setVisibility(View.VISIBLE);
        this.notificationButton.setBackgroundResource(this.clickableBackground);
        this.notificationParams = scaleLayoutParams(this.notificationParams, 0.21f);
        this.notificationButton.setLayoutParams(this.notificationParams);
        this.notificationText.setTextColor(this.whiteTextColor);
        this.notificationText.setTextSize(20.0f);
        this.notificationStateIcon.setBackgroundResource(R.drawable.ic_notification);
    }

    public final void highlightAppearRow(){
        this.appearButton.setEnabled(true);
        this.appearOnTopDetail.setVisibility(View.VISIBLE);
        this.appearButton.setBackgroundResource(this.clickableBackground);
        this.appearParams = scaleLayoutParams(this.appearParams, 0.21f);
        this.appearButton.setLayoutParams(this.appearParams);
        this.appearOnTopText.setTextColor(this.whiteTextColor);
        this.appearOnTopText.setTextSize(20.0f);
        this.appearStateIcon.setBackgroundResource(R.drawable.ic_appear);
    }

    // Highlights the first missing permission; once all are granted, shows the helper once
    public final void refreshPermissionUi(){
        readPermissionStates();
        // Resetting first clears any earlier highlight, so a row granted since the last refresh
        // drops back to the compact style.
        resetRowStyles();

        // The else-if chain means a later permission is never highlighted while an earlier one is
        // still missing.
        if(!this.isNotificationAccess){
            highlightNotificationRow();
        } else if(!this.isOverlayAccess){
            highlightAppearRow();
        } else if(!this.isAccessibilityService){
            highlightAccessibilityRow();
        } else if(!this.permissionRequested){
            this.permissionRequested = true;
            requestPermissions();
        }
    }


    public final ViewGroup.LayoutParams obtainLayoutParams(ViewGroup.LayoutParams params, ImageView button){
        // Returns the button's current layout params object, so later edits to it apply to that
        // button once set back.
        return button.getLayoutParams();
    }


    public final void bindViews(){
        this.notificationButton = findViewById(R.id.bt_notification_access);
        this.appearButton = findViewById(R.id.bt_appear_on_top);
        this.accessibilityButton = findViewById(R.id.bt_accessibility);
        this.notificationStateIcon = findViewById(R.id.im_state_notification_access);
        this.appearStateIcon = findViewById(R.id.im_state_appear_on_top);
        this.accessibilityStateIcon = findViewById(R.id.im_state_accessibility);
        this.notificationText = findViewById(R.id.tv_notification_access);
        this.appearOnTopText = findViewById(R.id.tv_appear_on_top);
        this.accessibilityText = findViewById(R.id.tv_accessibility);
        this.notificationDetail = findViewById(R.id.tv_detail_notice_access);
        this.appearOnTopDetail = findViewById(R.id.tv_detail_appear_on_top);
        this.accessibilityDetail = findViewById(R.id.tv_detail_accessibility);
        // Must run after the buttons are found, since it reads their layout params.
        this.notificationParams = obtainLayoutParams(this.notificationParams, this.notificationButton);
        this.appearParams = obtainLayoutParams(this.appearParams, this.appearButton);
        this.accessibilityParams = obtainLayoutParams(this.accessibilityParams, this.accessibilityButton);
        this.notificationButton.setOnClickListener(this);
        this.appearButton.setOnClickListener(this);
        this.accessibilityButton.setOnClickListener(this);
    }


    public final void requestPermissions() {
        OverlayPermissionHelper.show(this.context, this.activity, new OverlayPermissionListener() {
            @Override
            public void onGranted() {
                // Whether granted or denied, the helper leads to SettingsActivity and this screen
                // is finished.
                startAndFinish(SettingsActivity.class);
            }

            @Override
            public void onDenied() {
                startAndFinish(SettingsActivity.class);
            }

            @Override
            public void onCleanup() {
                // Cleanup only dismisses the helper and navigates nowhere.
                OverlayPermissionHelper.dismiss();
            }
        });
    }


    public final void openAccessibilitySettings(){

        // No watcher thread here; the onResume refresh picks up the accessibility change when the
        // user comes back.
        Intent intent = new Intent("android.settings.ACCESSIBILITY_SETTINGS");
        applyPermissionFlags(intent);
        startActivity(intent);
    }

    public final void openNotificationSettings() {

        // The watcher thread starts before the settings screen opens. Once access is detected, it
        // relaunches this activity with CLEAR_TOP and finishes the current one. A later tap, a
        // return to this screen or its end stops the watcher first.
        final Intent intent = new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
        applyPermissionFlags(intent);
        // Polls on its own thread, so the check loop never blocks the UI; the loop reads the field
        // on every pass, and because the field is volatile, a clear made from the main thread is
        // seen.
        this.settingsWatcher = new Thread(new Runnable() {
            @Override
            public void run() {
                // Poll until notification access is granted, then reopen this screen
                while (settingsWatcher == Thread.currentThread() && !PermissionChecker.isNotificationAccessGranted(StartAppPermissionActivity.this.getContentResolver(), StartAppPermissionActivity.this.getPackageName())) {
                }
                // Checked again because the loop also ends when the watcher was cleared or
                // replaced; only a still-current watcher relaunches.
                if (settingsWatcher == Thread.currentThread()) {
                    StartAppPermissionActivity.this.startAndFinish(StartAppPermissionActivity.class);
                }
            }
        });
        this.settingsWatcher.start();
        startActivity(intent);
    }

    public final void openOverlaySettings(){

        // Below API 23, or with overlay already allowed, the tap does nothing.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(this.context)){
            // The package: URI points the system screen at this app's own entry.
            Intent intent = new Intent("android.settings.action.MANAGE_OVERLAY_PERMISSION", Uri.parse("package:" + this.appPackage));
            applyPermissionFlags(intent);
            this.settingsWatcher = new Thread(new Runnable(){


                @Override
                public void run(){
                    // Poll until overlay permission is granted, then reopen this screen
                    while(settingsWatcher == Thread.currentThread() && !PermissionChecker.canDrawOverlay(StartAppPermissionActivity.this.context)){
                    }
                    // Same relaunch as for notification access, triggered once the overlay check
                    // passes, and stopped the same way.
                    if(settingsWatcher == Thread.currentThread()){
                        startAndFinish(StartAppPermissionActivity.class);
                    }
                }
            });
            this.settingsWatcher.start();
            startActivity(intent);
        }
    }

    public final ViewGroup.LayoutParams scaleLayoutParams(ViewGroup.LayoutParams params, float scale){
        // The width is always 90% of the screen width and only the height depends on scale; the
        // given object is changed in place and returned.
        params.width = (int)(this.screenWidth * 0.9d);
        params.height = (int)(this.screenWidth * scale);
        return params;
    }

    public final void resetRowStyles(){
        // All three buttons are disabled here, so only the row highlighted afterwards can be
        // tapped; granted rows stay disabled.
        this.notificationButton.setEnabled(false);
        this.appearButton.setEnabled(false);
        this.accessibilityButton.setEnabled(false);
        this.notificationDetail.setVisibility(View.GONE);
        this.appearOnTopDetail.setVisibility(View.GONE);
        this.accessibilityDetail.setVisibility(View.GONE);
        this.notificationText.setTextColor(this.titleColor);
        this.appearOnTopText.setTextColor(this.titleColor);
        this.accessibilityText.setTextColor(this.titleColor);
        this.notificationText.setTextSize(18.0f);
        this.appearOnTopText.setTextSize(18.0f);
        this.accessibilityText.setTextSize(18.0f);
        this.notificationButton.setBackgroundResource(this.disabledBackground);
        this.appearButton.setBackgroundResource(this.disabledBackground);
        this.accessibilityButton.setBackgroundResource(this.disabledBackground);
        // The compact height is 0.15 of the screen width, 162 px on a 1080 px screen.
        this.notificationParams = scaleLayoutParams(this.notificationParams, 0.15f);
        this.appearParams = scaleLayoutParams(this.appearParams, 0.15f);
        this.accessibilityParams = scaleLayoutParams(this.accessibilityParams, 0.15f);
        this.notificationButton.setLayoutParams(this.notificationParams);
        this.appearButton.setLayoutParams(this.appearParams);
        this.accessibilityButton.setLayoutParams(this.accessibilityParams);
        // Granted rows keep the compact size but get the granted background and white text, so
        // they read as done.
        if(this.isNotificationAccess){
            this.notificationButton.setBackgroundResource(R.drawable.ripple_granted_tv_permission);
            this.notificationText.setTextColor(this.whiteTextColor);
        }
        if(this.isOverlayAccess){
            this.appearButton.setBackgroundResource(R.drawable.ripple_granted_tv_permission);
            this.appearOnTopText.setTextColor(this.whiteTextColor);
        }
        if(this.isAccessibilityService){
            this.accessibilityButton.setBackgroundResource(R.drawable.ripple_granted_tv_permission);
            this.accessibilityText.setTextColor(this.whiteTextColor);
        }
    }

    /**
     * Opens the given class with CLEAR_TOP and finishes this one; the watchers call it from their
     * own thread to relaunch this class.
     */
    public final <T> void startAndFinish(Class<T> clazz){
        Intent intent = new Intent(this.context, clazz);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }


    @Override
    public void onClick(View view){
        // Only the currently enabled row can deliver a click, so each case opens the screen for
        // the permission being asked for.
        switch(view.getId()){
            case R.id.bt_accessibility:
                openAccessibilitySettings();
                return;
            case R.id.bt_appear_on_top:
                openOverlaySettings();
                return;
            case R.id.bt_notification_access:
                openNotificationSettings();
                return;
            default:
                return;
        }


    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start_permission);
        this.context = this;
        this.activity = this;
        this.permissionRequested = false;
        this.contentResolver = getContentResolver();
        this.appPackage = getPackageName();
        // Uses the system resources, so the width is that of the default display.
        this.screenWidth = Resources.getSystem().getDisplayMetrics().widthPixels;
        this.clickableBackground = R.drawable.ripple_click_able_tv_permission;
        this.disabledBackground = R.drawable.bg_no_select_permission;
        this.titleColor = ContextCompat.getColor(this.context, R.color.text_title_splash);
        this.whiteTextColor = ContextCompat.getColor(this.context, R.color.colorTextNotyWhite);
        // Views are bound before the first refresh, which styles them.
        bindViews();
        refreshPermissionUi();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pause and resume are forwarded to the IronSource SDK to match this activity's lifecycle.
        IronSource.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Checks again each time the user returns, for example from a settings screen, so the next
        // missing permission becomes the highlighted row; that screen's watcher is no longer needed.
        this.settingsWatcher = null;
        refreshPermissionUi();
        IronSource.onResume(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Ends any running watcher so it neither keeps polling nor relaunches this screen after it
        // is gone.
        this.settingsWatcher = null;
    }
}
