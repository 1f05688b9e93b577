/*
 * Runs the splash screen: a slide-in animation on the welcome text, an optional five-second wait
 * and ad, then a jump to the settings screen or the permission screen. When the animation ends,
 * AppIconLoader.shouldShowAd decides between starting the countdown and navigating at once. When
 * the countdown ends, the ad is shown through AppInstance if the application is one, and
 * navigation follows its completion. navigateToNextScreen picks SettingsActivity only when all
 * three permission checks pass.
 */
package com.solravex.centernotification.controller.activity;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.solravex.centernotification.R;
import com.solravex.centernotification.controller.app.AppInstance;
import com.solravex.centernotification.controller.service.ICenterService;
import com.solravex.centernotification.view.textview.TextViewBold;

import unnamed.AppIconLoader;
import unnamed.PermissionChecker;

public class StartAppActivity extends Activity {

    public Context context;


    public TextViewBold welcomeText;

    public CountDownTimer countdown;

    /**
     * The duration is seconds times 1000 ms with a 1 s tick; the call with 5 gives 5000 ms, and
     * since onTick does nothing, only onFinish matters.
     */
    public final void startCountdown(long seconds){
        AppIconLoader.init(this.context);
        this.countdown = new CountDownTimer(seconds * 1000L, 1000L) {
            @Override
            public void onTick(long millisUntilFinished) {
            }
            @Override
            public void onFinish() {
                Application app = getApplication();
                // Without an AppInstance application there is no ad to wait for, so navigation
                // happens right away.
                if (!(app instanceof AppInstance)) {
                    navigateToNextScreen();
                } else {


                    ((AppInstance) app).showAdIfAvailable(StartAppActivity.this, new AppInstance.OnShowAdCompleteListener() {

                        @Override
                        public void onComplete() {
                            navigateToNextScreen();
                        }
                    });
                }
            }
        }.start();
    }

    public final boolean isSetupComplete(){
        // The checks short-circuit in order (overlay, the ICenterService service, notification
        // access), so later ones are skipped once one fails.
        return PermissionChecker.canDrawOverlay(this.context) && PermissionChecker.isServiceEnabled(this.context, ICenterService.class) && PermissionChecker.isNotificationAccessGranted(getContentResolver(), getPackageName());
    }

    public final void playWelcomeAnimation(){
        Animation animation = AnimationUtils.loadAnimation(this.context, R.anim.anim_show_left_in);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation){
                if (AppIconLoader.shouldShowAd(context)) {
                    startCountdown(5L);
                } else {
                    navigateToNextScreen();
                }
            }

            @Override
            public void onAnimationStart(Animation animation){
            }

            @Override
            public void onAnimationRepeat(Animation animation){
            }
        });
        // The animation is attached and started explicitly; its listener above drives the rest of
        // the splash flow.
        this.welcomeText.setAnimation(animation);
        this.welcomeText.startAnimation(animation);
    }

    /**
     * finish() removes the splash so Back from the next screen does not return to it, and
     * CLEAR_TOP closes any activities above an existing instance of the target.
     */
    public final void openActivity(Class activityClass){
        Intent intent = new Intent(context, activityClass);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }


    public final void navigateToNextScreen(){
        if(isSetupComplete()){
            openActivity(SettingsActivity.class);
        } else{
            openActivity(StartAppPermissionActivity.class);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start_app);
        this.context = this;
        this.welcomeText = findViewById(R.id.tv_welcome);
        playWelcomeAnimation();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A splash closed during the countdown shows no ad and opens nothing.
        if (this.countdown != null) {
            this.countdown.cancel();
        }
    }
}
