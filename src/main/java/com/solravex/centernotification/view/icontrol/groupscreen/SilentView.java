/*
 * A control view that shows whether the system interruption filter (Do Not Disturb) is filtering
 * anything, and animates to its new look after a tap changes the ringer state. The constructors
 * inflate the layout and paint the current state through setupDoNotDisturbState. toggleRinger()
 * hands the change to AppLauncher, and 300 ms later hideRunnable runs animateRingerState. That
 * method reads the filter and plays a three-stage animation on borderView. It ends on the same
 * background and icon tint that setupDoNotDisturbState would set for that filter. The isAnimating
 * flag stays set from toggleRinger() until the last stage ends, so taps cannot overlap.
 */
package com.solravex.centernotification.view.icontrol.groupscreen;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.solravex.centernotification.R;
import com.solravex.centernotification.view.icontrol.base.RelativeLayoutBase;

import unnamed.AppLauncher;

public class SilentView extends RelativeLayoutBase{

    /**
     * Construction context, used for the notification service, color resources and the AppLauncher
     * call.
     */
    private Context context;

    /**
     * ringerIcon is tinted for each state and faded during the animation. borderView is an overlay
     * that is shown and moved only while animateRingerState runs, and is left GONE at its end.
     */
    private ImageView ringerIcon,borderView;

    /**
     * Created in initView on the looper of the thread that builds the view; it only posts
     * hideRunnable.
     */
    private Handler handler;

    /**
     * A single shared instance, so that removeCallbacks in toggleRinger() can cancel a run that is
     * still pending.
     */
    private Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            // Runs 300 ms after toggleRinger(), so the interruption filter read in animateRingerState
            // reflects the state after the ringer toggle.
            animateRingerState();
            // The inherited handleHidden runs once the stages have been queued, not when they
            // finish, because animateRingerState starts the first stage and returns at once.
            handleHidden();
        }
    };

    /**
     * Set by toggleRinger() and cleared only in the last stage of animateRingerState; while true, further
     * toggleRinger() calls are ignored.
     */
    private boolean isAnimating;

    public interface OnHideListener {
    }

    public void setHideSilentView(OnHideListener listener){
    }

    public SilentView(Context context) {
        super(context);
        initView(context);
    }

    public SilentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public SilentView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Base-class press hook that calls the inherited handleVisible; onReleased pairs with it and
     * calls handleHidden.
     */
    @Override
    public void onPressed() {
        handleVisible();
    }

    /**
     * Returns at once while an earlier toggle is still animating; for example, a second tap 100 ms
     * after the first stops at the isAnimating check. Otherwise it marks the animation as running,
     * drops any pending hideRunnable, hands the change to AppLauncher and schedules hideRunnable
     * 300 ms later.
     */
    @Override
    public void toggleRinger() {
        if(isAnimating){
            return;
        }
        isAnimating = true;
        handler.removeCallbacks(hideRunnable);
        // The change is delegated to AppLauncher, and the interruption filter that results is what
        // animateRingerState reads later.
        AppLauncher.toggleRingerMode(context);

        handler.postDelayed(hideRunnable,300);
    }

    @Override
    public void onReleased() {
        handleHidden();
    }

    /**
     * Shared by all three constructors. It inflates layout_silent into this view, so the
     * findViewById lookups must follow the inflate, and then paints the starting state.
     */
    private void initView(Context context){
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.layout_silent, this,true);
        ringerIcon = findViewById(R.id.ringer);
        borderView = findViewById(R.id.imboder);
        handler = new Handler();
        // Must come after ringerIcon is assigned, because it tints that icon.
        setupDoNotDisturbState();
    }

    /**
     * Plays three chained stages on borderView. First, a 10 ms jump to the offset (-20 on Y, 20 on X)
     * applies the border visuals. Second, a 300 ms slide back to 0 fades ringerIcon out. Third, a
     * 300 ms slide back to the offset fades it in with its new tint, then resets everything. Only
     * API 23+ runs this, since getColor(int, Theme) needs it.
     */
    public void animateRingerState(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // The filter is read once, when hideRunnable fires. INTERRUPTION_FILTER_ALL means
            // nothing is filtered, and any other value takes the else branch.
            int currentInterruptionFilter = nm.getCurrentInterruptionFilter();
            if(currentInterruptionFilter == NotificationManager.INTERRUPTION_FILTER_ALL){

                // Stage one exists only to put borderView at the offset; the visual swap happens
                // in its end callback.
                borderView.animate().translationY(-20).translationX(20).setDuration(10).setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) { }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        setBackgroundResource(R.drawable.background_boder_black);
                        // Dims this whole view, not just the icon, until the last stage restores
                        // alpha 1.
                        setAlpha(0.6f);
                        borderView.setImageResource(R.drawable.ic_boder_ring_dark);
                        borderView.setColorFilter(context.getResources().getColor(R.color.colorBackgroundRadius,null),android.graphics.PorterDuff.Mode.SRC_ATOP);
                        borderView.setVisibility(View.VISIBLE);
                        borderView.animate().translationY(0).translationX(0).setDuration(300).setUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            @Override
                            public void onAnimationUpdate(ValueAnimator animation) {
                                // The animator behind ViewPropertyAnimator runs its value from 0
                                // to 1, so the icon's alpha falls from 1 to 0. At 150 ms of 300
                                // the value is 0.5, and so is the alpha.
                                float value = (float) animation.getAnimatedValue();
                                ringerIcon.setAlpha(1 - value);
                            }
                        }).setListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animator) {

                            }

                            @Override
                            public void onAnimationEnd(Animator animator) {
                                // The tint is swapped while the icon is fully transparent, so the
                                // colour change is not seen.
                                ringerIcon.setColorFilter(context.getResources().getColor(R.color.color_white,null), android.graphics.PorterDuff.Mode.SRC_ATOP);
                                borderView.animate().translationY(-20).translationX(20).setDuration(300).setUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                    @Override
                                    public void onAnimationUpdate(ValueAnimator animation) {
                                        float value = (float) animation.getAnimatedValue();
                                        // Alpha now rises with the value from 0 to 1, which fades
                                        // the icon back in with its new tint.
                                        ringerIcon.setAlpha(value);
                                    }
                                }).setListener(new Animator.AnimatorListener() {
                                    @Override
                                    public void onAnimationStart(Animator animator) {

                                    }

                                    @Override
                                    public void onAnimationEnd(Animator animator) {
                                        // The end state matches setupDoNotDisturbState for
                                        // INTERRUPTION_FILTER_ALL: gray rounded background and
                                        // white icon.
                                        setAlpha(1f);
                                        // Animation finished; toggleRinger() accepts taps again from here.
                                        isAnimating = false;
                                        borderView.setVisibility(View.GONE);
                                        // Translation is reset by hand, so the next run starts
                                        // from 0 with borderView hidden.
                                        borderView.setTranslationY(0);
                                        borderView.setTranslationX(0);
                                        setBackgroundResource(R.drawable.background_boder_radius_gray);

                                    }

                                    @Override
                                    public void onAnimationCancel(Animator animator) {

                                    }

                                    @Override
                                    public void onAnimationRepeat(Animator animator) {

                                    }
                                }).start();
                            }

                            @Override
                            public void onAnimationCancel(Animator animator) {

                            }

                            @Override
                            public void onAnimationRepeat(Animator animator) {

                            }
                        }).start();
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {

                    }
                }).start();

            }else{
                // Same three stages for any other filter, but with the white border background,
                // the ic_boder_ring drawable and a white border tint.
                borderView.animate().translationY(-20).translationX(20).setDuration(10).setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) { }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        setAlpha(0.6f);
                        setBackgroundResource(R.drawable.background_boder_white);
                        borderView.setImageResource(R.drawable.ic_boder_ring);
                        borderView.setColorFilter(context.getResources().getColor(R.color.color_white,null),android.graphics.PorterDuff.Mode.SRC_ATOP);
                        borderView.setVisibility(View.VISIBLE);
                        borderView.animate().translationY(0).translationX(0).setDuration(300).setUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            @Override
                            public void onAnimationUpdate(ValueAnimator animation) {
                                float value = (float) animation.getAnimatedValue();
                                ringerIcon.setAlpha(1 - value);
                            }
                        }).setListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animator) {

                            }

                            @Override
                            public void onAnimationEnd(Animator animator) {
                                // colorPure is the icon tint that setupDoNotDisturbState uses when
                                // something is being filtered.
                                ringerIcon.setColorFilter(context.getResources().getColor(R.color.colorPure,null), android.graphics.PorterDuff.Mode.SRC_ATOP);
                                borderView.animate().translationY(-20).translationX(20).setDuration(300).setUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                    @Override
                                    public void onAnimationUpdate(ValueAnimator animation) {
                                        float value = (float) animation.getAnimatedValue();
                                        ringerIcon.setAlpha(value);
                                    }
                                }).setListener(new Animator.AnimatorListener() {
                                    @Override
                                    public void onAnimationStart(Animator animator) {

                                    }

                                    @Override
                                    public void onAnimationEnd(Animator animator) {
                                        // The end state matches the non-ALL branch of
                                        // setupDoNotDisturbState: white rounded background and
                                        // colorPure icon. On this path isAnimating is cleared
                                        // last.
                                        setAlpha(1f);
                                        setBackgroundResource(R.drawable.background_boder_radius_white);
                                        borderView.setVisibility(View.GONE);
                                        borderView.setTranslationY(0);
                                        borderView.setTranslationX(0);
                                        isAnimating = false;
                                    }

                                    @Override
                                    public void onAnimationCancel(Animator animator) {

                                    }

                                    @Override
                                    public void onAnimationRepeat(Animator animator) {

                                    }
                                }).start();
                            }

                            @Override
                            public void onAnimationCancel(Animator animator) {

                            }

                            @Override
                            public void onAnimationRepeat(Animator animator) {

                            }
                        }).start();
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {

                    }
                }).start();
            }

        }
    }

    /**
     * Paints the current state from the interruption filter without any animation; the
     * constructors call it. Below API 23 nothing is set, so the layout's own look stays.
     */
    public void setupDoNotDisturbState() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            int currentInterruptionFilter = nm.getCurrentInterruptionFilter();
            if(currentInterruptionFilter == NotificationManager.INTERRUPTION_FILTER_ALL){
                setBackgroundResource(R.drawable.background_boder_radius_gray);
                ringerIcon.setColorFilter(context.getResources().getColor(R.color.color_white,null),android.graphics.PorterDuff.Mode.SRC_ATOP);
            }else{
                setBackgroundResource(R.drawable.background_boder_radius_white);
                ringerIcon.setColorFilter(context.getResources().getColor(R.color.colorPure,null), android.graphics.PorterDuff.Mode.SRC_ATOP);
            }
        }
    }
}
