/*
 * A full-screen panel that shows a clock, a date line, a status bar and a three-page pager over a
 * wallpaper, and that the user closes by dragging its handle upward. A drag moves the panel and
 * counter-moves the wallpaper while the blur and alpha follow the drag distance. On release the
 * panel either animates away through one of the slide methods or snaps back through
 * animateSnapBackY. Every slide-away ends in finishClose, which resets the pager to page 1, marks
 * the pages for rebuilding on the pager's next idle state and tells the close listener after 200
 * ms. Three broadcast receivers registered in initView update the clock, toggle search mode and
 * run open actions until release() unregisters them.
 */
package com.solravex.centernotification.view.inoty;

import android.Manifest;
import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.solravex.centernotification.R;
import com.solravex.centernotification.controller.service.ICenterService;
import com.solravex.centernotification.view.CustomViewpager;
import com.solravex.centernotification.view.icontrol.groupstatus.NaviBarView;
import com.solravex.centernotification.view.statusbar.StatusBarView;
import com.solravex.centernotification.view.textview.TextViewRegular;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import unnamed.AppIconLoader;
import unnamed.AppLauncher;
import unnamed.AppPreferences;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.animation.GlideAnimation;
import unnamed.LockScreenAdapter;
import unnamed.PermissionChecker;
import androidx.core.app.ActivityCompat;
import unnamed.ScrollViewUtils;

/**
 * Receives the permission-result callback but does nothing with it. Its three broadcast receivers
 * stay registered from construction until release() is called.
 */
public class NoticeCenterView extends RelativeLayout implements ActivityCompat.OnRequestPermissionsResultCallback {

    /**
     * Static, so it is shared by every instance. Snap-back animations set it to true when they
     * end, and each slide-away animation sets it to false when it ends.
     */
    public static boolean isOpen;
    private ConstraintLayout.LayoutParams statusBarParams;
    /**
     * Raw screen Y of the last ACTION_DOWN on the close handle. The drag offset is measured from
     * this point.
     */
    private float downY;
    private float lastY;
    /**
     * The value is lastY minus downY. It is reset to 0 on each press and only written when the
     * finger is at or above downY, so it is never positive.
     */
    private float dragOffset;
    /**
     * Set to true on press and cleared 500 ms later. If it is still true at release, the gesture
     * was quick, and a quick upward drag of more than 50 px closes the panel.
     */
    private boolean swipeClosing;
    private Handler touchHandler;
    private OnCloseNoticeCenterListener onCloseListener;
    /**
     * Set and cleared by the adapter's Listener. While true, the touch listener forwards events to
     * naviBar but does not drag the panel.
     */
    private boolean scrollLocked;

    private Context context;

    private ImageView closeButton;
    private NaviBarView naviBar;
    private StatusBarView statusBar;
    private CustomViewpager viewPager;
    private ImageView backgroundView;

    private TextView timeText;
    private TextView amPmText;
    private TextView dateText;
    private TextView batteryText;

    /**
     * The unblurred wallpaper currently shown. setBlurBackgroundClose and setBlurBackgroundOpen
     * blur it again on every call.
     */
    private Bitmap backgroundBitmap;
    /**
     * Cached default wallpaper. It is loaded from assets once by setDefaultBackground, or replaced
     * through setBitmapDefaultOriginal.
     */
    private Bitmap defaultBitmap;
    /**
     * A blurred snapshot of backgroundView, written by blurBackground. It stays null until the
     * first blur runs with a laid-out view. applyTextAndBarColors and getBitmapBlur read it.
     */
    private Bitmap blurBitmap;

    private LockScreenAdapter lockScreenAdapter;

    private SimpleDateFormat dateFormat;

    /**
     * Starts as true so the first idle pager state after construction rebuilds the adapter pages.
     * finishClose sets it again after each close.
     */
    private boolean isPendingRefresh = true;
    private Handler handler;

    private TimeTickReceiver timeTickReceiver;
    private SearchReceiver searchReceiver;
    private OpenAppReceiver openAppReceiver;

    private IntentFilter timeTickFilter;
    private IntentFilter openAppFilter;
    private IntentFilter searchFilter;

    private Handler hintHandler;
    private Runnable hintRunnable;
    private TextViewRegular swipeUpText;
    private boolean isHintVisible;
    private AppPreferences prefs;

    /**
     * A static field shared by all instances. Each construction overwrites it through the width
     * loop in initView, so the width seen by the last view built wins.
     */
    public static int blurRadius = 8;

    /**
     * An empty string means no action: handleOpenAction then only slides the panel up.
     */
    private String openAction = "";
    private String openActionData = "";

    /**
     * All three constructors end in initView, so every inflation path gets the same children,
     * receivers and pager.
     */
    public NoticeCenterView(Context context) {
        super(context);
        initView(context);
    }

    public NoticeCenterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public NoticeCenterView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Moves the panel from startY down to its full height in 300 ms. Blur and alpha follow
     * translation divided by height. For example, with a height of 2000 at translation 1000,
     * progress is 0.5, so blur amount (0.5 - 0.3) * 35 = 7 is used and the text alpha is 0.5.
     */
    public void animateSlideDown(float startY) {
        cancelHint();
        final ValueAnimator valueAnimator = ValueAnimator.ofFloat(startY, getHeight());
        valueAnimator.setDuration(300);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                float translation = ((Float) valueAnimator.getAnimatedValue()).floatValue();
                NoticeCenterView.this.setTranslationY(translation);
                NoticeCenterView.this.setBlurBackgroundClose(translation / NoticeCenterView.this.getHeight());
            }
        });
        valueAnimator.addListener(new Animator.AnimatorListener() {
            public void onAnimationCancel(Animator animator) {
            }

            public void onAnimationRepeat(Animator animator) {
            }

            public void onAnimationStart(Animator animator) {
            }

            public void onAnimationEnd(Animator animator) {
                NoticeCenterView.isOpen = false;
                NoticeCenterView.this.finishClose();
            }
        });
        valueAnimator.start();
    }

    /**
     * Slides the panel off to the left. The progress passed on is negative, and
     * setBlurBackgroundClose takes its absolute value, so left and right fade the same way.
     */
    public void animateSlideLeft(float startX) {
        cancelHint();
        final ValueAnimator valueAnimator = ValueAnimator.ofFloat(startX, -getWidth());
        valueAnimator.setDuration(300);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                float translation = ((Float) valueAnimator.getAnimatedValue()).floatValue();
                NoticeCenterView.this.setTranslationX(translation);
                NoticeCenterView.this.setBlurBackgroundClose(translation / NoticeCenterView.this.getWidth());
            }
        });
        valueAnimator.addListener(new Animator.AnimatorListener() {
            public void onAnimationCancel(Animator animator) {
            }

            public void onAnimationRepeat(Animator animator) {
            }

            public void onAnimationStart(Animator animator) {
            }

            public void onAnimationEnd(Animator animator) {
                NoticeCenterView.isOpen = false;
                NoticeCenterView.this.finishClose();
            }
        });
        valueAnimator.start();
    }

    /**
     * Mirror of animateSlideLeft toward +width. It shares the same end handling, which clears
     * isOpen and calls finishClose.
     */
    public void animateSlideRight(float startX) {
        cancelHint();
        final ValueAnimator valueAnimator = ValueAnimator.ofFloat(startX, getWidth());
        valueAnimator.setDuration(300);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                float translation = ((Float) valueAnimator.getAnimatedValue()).floatValue();
                NoticeCenterView.this.setTranslationX(translation);
                NoticeCenterView.this.setBlurBackgroundClose(translation / NoticeCenterView.this.getWidth());
            }
        });
        valueAnimator.addListener(new Animator.AnimatorListener() {
            public void onAnimationCancel(Animator animator) {
            }

            public void onAnimationRepeat(Animator animator) {
            }

            public void onAnimationStart(Animator animator) {
            }

            public void onAnimationEnd(Animator animator) {
                NoticeCenterView.isOpen = false;
                NoticeCenterView.this.finishClose();
            }
        });
        valueAnimator.start();
    }

    /**
     * Slides the panel up off the screen. The wallpaper moves by the opposite amount, so it stays
     * still on screen while the content rises. The touch release, handleOpenAction and
     * openCameraPage all use it.
     */
    public void animateSlideUp(float startY) {
        cancelHint();
        final ValueAnimator valueAnimator = ValueAnimator.ofFloat(startY, -getHeight());
        valueAnimator.setDuration(300);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                float translation = ((Float) valueAnimator.getAnimatedValue()).floatValue();
                NoticeCenterView.this.setTranslationY(translation);
                NoticeCenterView.this.backgroundView.setTranslationY(-translation);
                NoticeCenterView.this.setBlurBackgroundClose(translation / NoticeCenterView.this.getHeight());
            }
        });
        valueAnimator.addListener(new Animator.AnimatorListener() {
            public void onAnimationCancel(Animator animator) {
            }

            public void onAnimationRepeat(Animator animator) {
            }

            public void onAnimationStart(Animator animator) {
            }

            public void onAnimationEnd(Animator animator) {
                NoticeCenterView.isOpen = false;
                // Clears the counter-translation before finishClose, so the wallpaper is aligned
                // again when the panel next opens.
                NoticeCenterView.this.backgroundView.setTranslationY(0.0f);
                NoticeCenterView.this.finishClose();
            }
        });
        valueAnimator.start();
    }

    /**
     * Returns the panel to X = 0 in 300 ms and queues the hint. When the animation ends, it marks
     * the panel open, reloads the wallpaper on a later UI message, and calls onEnterScreen 10 ms
     * after that, so the adapter is told only after the background refresh has run.
     */
    public void animateSnapBackX(float startX) {
        scheduleHintShow();
        final ValueAnimator valueAnimator = ValueAnimator.ofFloat(startX, 0.0f);
        valueAnimator.setDuration(300);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                float translation = ((Float) valueAnimator.getAnimatedValue()).floatValue();
                NoticeCenterView.this.setTranslationX(translation);
                // Counter-moves the wallpaper, so it looks fixed while the panel slides back.
                NoticeCenterView.this.backgroundView.setTranslationX(-translation);
            }
        });
        valueAnimator.addListener(new Animator.AnimatorListener() {
            public void onAnimationCancel(Animator animator) {
            }

            public void onAnimationRepeat(Animator animator) {
            }

            public void onAnimationStart(Animator animator) {
            }

            public void onAnimationEnd(Animator animator) {
                NoticeCenterView.this.setTranslationX(0.0f);
                NoticeCenterView.isOpen = true;
                post(new Runnable() {
                    public void run() {
                        NoticeCenterView.this.refreshBackground();
                        new android.os.Handler().postDelayed(
                                new Runnable() {
                                    public void run() {
                                        lockScreenAdapter.onEnterScreen();
                                    }
                                }, 10);
                    }
                });
            }
        });
        valueAnimator.start();
    }

    /**
     * Vertical counterpart of animateSnapBackX. The touch listener calls it when a release does
     * not meet the close rules.
     */
    public void animateSnapBackY(float startY) {
        scheduleHintShow();
        final ValueAnimator valueAnimator = ValueAnimator.ofFloat(startY, 0.0f);
        valueAnimator.setDuration(300);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                float translation = ((Float) valueAnimator.getAnimatedValue()).floatValue();
                NoticeCenterView.this.setTranslationY(translation);
                NoticeCenterView.this.backgroundView.setTranslationY(-translation);
            }
        });
        valueAnimator.addListener(new Animator.AnimatorListener() {
            public void onAnimationCancel(Animator animator) {
            }

            public void onAnimationRepeat(Animator animator) {
            }

            public void onAnimationStart(Animator animator) {
            }

            public void onAnimationEnd(Animator animator) {
                NoticeCenterView.this.setTranslationY(0.0f);
                NoticeCenterView.isOpen = true;
                post(new Runnable() {
                    public void run() {
                        NoticeCenterView.this.refreshBackground();
                        new android.os.Handler().postDelayed(
                                new Runnable() {
                                    public void run() {
                                        lockScreenAdapter.onEnterScreen();
                                    }
                                }, 10);
                    }
                });
            }
        });
        valueAnimator.start();
    }

    /**
     * Compares by reference. Passing the same Bitmap object again skips the image update and the
     * re-blur, while a new object with identical pixels still triggers both.
     */
    private void setBackgroundWhenChange(Bitmap bitmap) {
        if (backgroundBitmap != bitmap) {
            backgroundBitmap = bitmap;
            backgroundView.setImageBitmap(backgroundBitmap);
            blurBackground();
        }
    }

    /**
     * Runs after layout through post. If the view still has zero width or height, nothing happens
     * and blurBitmap keeps its previous value. Otherwise it draws the view, with its current
     * scaling, into an ARGB_8888 snapshot, blurs it, and notifies the adapter.
     */
    private void blurBackground() {
        this.backgroundView.post(new Runnable() {
            public void run() {
                if (backgroundView.getWidth() > 0 && backgroundView.getHeight() > 0) {
                    Bitmap snapshot = Bitmap.createBitmap(backgroundView.getWidth(), backgroundView.getHeight(), Bitmap.Config.ARGB_8888);
                    backgroundView.draw(new Canvas(snapshot));
                    blurBitmap = AppIconLoader.blurBitmap(
                            context,
                            snapshot,
                            25.0f,
                            blurRadius);
                    // Scales the result back to the view's size, so the blurred copy lines up with
                    // backgroundView whatever size blurBitmap returns.
                    blurBitmap = Bitmap.createScaledBitmap(blurBitmap, backgroundView.getWidth(), backgroundView.getHeight(), true);
                    lockScreenAdapter.onBlurredBackground();
                }
            }
        });
    }

    /**
     * Returns null until blurBackground has run on a laid-out view.
     */
    public Bitmap getBitmapBlur() {
        return blurBitmap;
    }

    /**
     * Intended to run once. The receiver fields stay set after unregistering, and
     * unregisterReceiver throws IllegalArgumentException for a receiver that is no longer
     * registered.
     */
    public void release() {
        if (lockScreenAdapter != null) {
            lockScreenAdapter.release();
        }
        if (timeTickReceiver != null) {
            this.context.unregisterReceiver(timeTickReceiver);
        }

        if (searchReceiver != null) {
            this.context.unregisterReceiver(searchReceiver);
        }

        if (openAppReceiver != null) {
            this.context.unregisterReceiver(openAppReceiver);
        }
        statusBar.onDetach();
    }

    /**
     * The order matters here. The layout must be inflated before any findViewById, and
     * initViewPager must create the adapter before refreshAdapter runs at the end.
     */
    private void initView(Context context) {
        this.context = context;
        prefs = new AppPreferences(context);
        LayoutInflater.from(context).inflate(R.layout.noty_center, this, true);
        // Uses the default locale. The text before the underscore is the date line and the text
        // after it is the 24-hour time, and updateClock splits on that underscore.
        dateFormat = new SimpleDateFormat("EEEE, MMMM d_HH:mm");
        handler = new Handler();
        touchHandler = new Handler();

        statusBar = findViewById(R.id.statuNoty);
        batteryText = findViewById(R.id.tv_battery);
        batteryText.setVisibility(GONE);
        statusBarParams = (ConstraintLayout.LayoutParams) statusBar.getLayoutParams();
        // Sizes the in-panel status bar to the system status bar height before the first layout.
        statusBarParams.height = AppIconLoader.getStatusBarHeight(context);
        statusBar.requestLayout();
        closeButton = findViewById(R.id.actionTouchCloseNoty);
        naviBar = findViewById(R.id.imgViewTouch);
        swipeUpText = findViewById(R.id.tv_swipe_up);
        timeText = findViewById(R.id.tvTime);
        amPmText = findViewById(R.id.tvTime_ap);
        dateText = findViewById(R.id.tvDate);
        backgroundView = findViewById(R.id.background);
        viewPager = findViewById(R.id.viewPager);
        ScrollViewUtils.disableOverScroll(viewPager);
        initViewPager();
        timeTickReceiver = new TimeTickReceiver();
        timeTickFilter = new IntentFilter();
        timeTickFilter.addAction(Intent.ACTION_TIME_TICK);
        timeTickFilter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        timeTickFilter.addAction(Intent.ACTION_TIME_CHANGED);


        // ACTION_TIME_TICK is delivered once a minute and only to receivers registered at run
        // time, so the clock depends on this registration.
        context.registerReceiver(timeTickReceiver, timeTickFilter);
        // Fills the clock at once instead of waiting up to a minute for the first tick.
        updateClock();
        searchReceiver = new SearchReceiver();
        searchFilter = new IntentFilter();
        searchFilter.addAction("action_hide_search");
        searchFilter.addAction("action_show_search");
        // Not exported, so only this app or the system can deliver these search broadcasts.
        ContextCompat.registerReceiver(context, searchReceiver, searchFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        openAppReceiver = new OpenAppReceiver();
        openAppFilter = new IntentFilter();
        openAppFilter.addAction("action_open_app_lockscreen");
        ContextCompat.registerReceiver(context, openAppReceiver, openAppFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        // Only the close handle drives the drag. Touches elsewhere go to the pager and its pages.
        closeButton.setOnTouchListener(this.touchListener);
        // use the largest value from 8 down to 4 that divides the screen width
        int width = getResources().getDisplayMetrics().widthPixels;
        // If no value from 8 down to 4 divides the width, the static blurRadius keeps whatever
        // value it had. For example, 1082 leaves remainders 2, 4, 2, 2 and 2.
        for (int i = 8; i >= 4; i--) {
            if (width % i == 0) {
                blurRadius = i;
                break;
            }
        }
        refreshAdapter();
    }

    /**
     * One round of the hint loop. It resets the hint text, waits 3 s, lifts naviBar by 50 px over
     * 1 s while fading the text in, then drops it back over 1 s and calls itself again. A cycle
     * therefore takes about 5 s and repeats until cancelHint clears isHintVisible.
     */
    public void playHintAnimation() {
        // This flag check is the only thing that ends the loop. Each round re-enters here from the
        // second animation's end.
        if (!isHintVisible) return;
        swipeUpText.setAlpha(0f);
        swipeUpText.setTranslationY(0f);

        if (hintHandler == null) hintHandler = new Handler();
        // Built once and reused, so hintHandler.removeCallbacks(hintRunnable) in cancelHint can
        // find the same object.
        if (hintRunnable == null) {
            hintRunnable = new Runnable() {
                @Override
                public void run() {
                    naviBar.animate()
                            .translationY(-50f)
                            .setDuration(1000)
                            .setInterpolator(new DecelerateInterpolator())
                            .setListener(new Animator.AnimatorListener() {
                                @Override
                                public void onAnimationStart(Animator animation) {
                                    swipeUpText.animate()
                                            .alpha(1f)
                                            .translationY(-50f)
                                            .setDuration(1000)
                                            .setInterpolator(new DecelerateInterpolator())
                                            .start();
                                }

                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    swipeUpText.animate()
                                            .alpha(0f)
                                            .setDuration(1000)
                                            .setInterpolator(new DecelerateInterpolator())
                                            .start();

                                    naviBar.animate()
                                            .translationY(0f)
                                            .setDuration(1000)
                                            .setInterpolator(new DecelerateInterpolator())
                                            .setListener(new Animator.AnimatorListener() {
                                                @Override
                                                public void onAnimationStart(Animator animation) {}
                                                @Override
                                                public void onAnimationEnd(Animator animation) {
                                                    playHintAnimation();
                                                }
                                                @Override
                                                public void onAnimationCancel(Animator animation) {}
                                                @Override
                                                public void onAnimationRepeat(Animator animation) {}
                                            })
                                            .start();
                                }

                                @Override
                                public void onAnimationCancel(Animator animation) {}
                                @Override
                                public void onAnimationRepeat(Animator animation) {}
                            })
                            .start();
                }
            };
        }

        hintHandler.postDelayed(hintRunnable, 3000);
    }

    /**
     * Does nothing when AppLauncher.isHintEnabled is false. Otherwise the first hint appears about
     * 6 s after the call: 3 s here plus 3 s in playHintAnimation. If it is called twice from the
     * UI thread, the first delayed check sets the flag, so the second starts no extra loop.
     */
    public void scheduleHintShow() {
        if (!AppLauncher.isHintEnabled(context)) {
            return;
        }
        new android.os.Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isHintVisible) {
                    isHintVisible = true;
                    playHintAnimation();
                }
            }
        }, 3000);
    }

    /**
     * Clearing the flag stops any running loop at its next playHintAnimation check. Pending posts
     * on hintHandler are removed only 3 s later.
     */
    public void cancelHint() {
        isHintVisible = false;
        new android.os.Handler().postDelayed(new Runnable() {
            public void run() {
                if (hintHandler != null) {
                    hintHandler.removeCallbacks(hintRunnable);
                    hintHandler.removeCallbacksAndMessages(null);
                }
            }
        }, 3000);
    }

    /**
     * Reads background_selected. The value 0 uses the default asset, 1 loads the overlay drawable
     * asynchronously, and 2 and 3 both load the custom bitmap, falling back to the default when it
     * is null. Other values leave the image as it was. Colors are applied from blurBitmap as it
     * stands before this call's posted blur runs.
     */
    public void refreshBackground() {
        int backgroundType = prefs.getInt("background_selected", 0);
        if (backgroundType == 0) {
            setDefaultBackground();
        } else if (backgroundType == 1) {
            setOverlayBackground();
        } else if (backgroundType == 2) {
            Bitmap custom = AppIconLoader.loadCustomBitmap(this.context);
            if (custom != null) {
                this.backgroundBitmap = custom;
                this.backgroundView.setImageBitmap(this.backgroundBitmap);
            } else {
                setDefaultBackground();
            }
        } else if (backgroundType == 3) {
            Bitmap custom = AppIconLoader.loadCustomBitmap(this.context);
            if (custom != null) {
                this.backgroundBitmap = custom;
                this.backgroundView.setImageBitmap(this.backgroundBitmap);
            } else {
                setDefaultBackground();
            }
        }
        this.backgroundView.setAlpha(1.0f);
        applyTextAndBarColors();
        blurBackground();
    }

    /**
     * Does nothing beyond invalidate() while blurBitmap is null. Otherwise three independent
     * checks on the blurred image pick the clock text color, the status bar theme and the handle
     * style, and all three results go to the adapter.
     */
    private void applyTextAndBarColors() {
        if (blurBitmap != null) {
            boolean switchToWhite = AppIconLoader.isDarkBackground(blurBitmap);
            boolean lightStatusBar = AppIconLoader.isLightStatusBar(blurBitmap);
            boolean colorDark = AppIconLoader.isLightNavigation(blurBitmap);
            if (switchToWhite) {
                timeText.setTextColor(context.getResources().getColor(R.color.colorWhite));
                amPmText.setTextColor(context.getResources().getColor(R.color.colorWhite));
                dateText.setTextColor(context.getResources().getColor(R.color.colorWhite));
            } else {
                timeText.setTextColor(context.getResources().getColor(R.color.colorBlack));
                amPmText.setTextColor(context.getResources().getColor(R.color.colorBlack));
                dateText.setTextColor(context.getResources().getColor(R.color.colorBlack));
            }

            if (lightStatusBar) {
                statusBar.setLightTheme(true);
            } else {
                statusBar.setLightTheme(false);
            }

            // When colorDark is true, the handle uses background_slide_close_noty with white hint
            // text. Otherwise it uses the _dark drawable with black text.
            if (colorDark) {
                naviBar.setBackgroundResource(R.drawable.background_slide_close_noty);
                swipeUpText.setTextColor(getResources().getColor(R.color.colorWhite));
            } else {
                naviBar.setBackgroundResource(R.drawable.background_slide_close_noty_dark);
                swipeUpText.setTextColor(getResources().getColor(R.color.colorBlack));
            }

            if (lockScreenAdapter != null) {
                lockScreenAdapter.applyColors(lightStatusBar, switchToWhite, colorDark);
            }
        }
        invalidate();
    }

    private void initViewPager() {
        // The adapter receives this view so it can call back into it. Its lock and unlock
        // callbacks gate dragging through scrollLocked.
        this.lockScreenAdapter = new LockScreenAdapter(this.context, this, new LockScreenAdapter.Listener() {
            public void onLocked() {

                scrollLocked = true;

            }
            public void onUnlocked() {

                scrollLocked = false;
            }
        });
        viewPager.setAdapter(lockScreenAdapter);
        // Keeps all pages alive. Page 0 is the widgets, 1 the home page, and a settle toward page 2
        // triggers openCameraPage.
        viewPager.setOffscreenPageLimit(3);

        // Set before the page listener is added, so this initial selection produces no callbacks
        // in pageChangeListener.
        viewPager.setCurrentItem(1);
        viewPager.addOnPageChangeListener(pageChangeListener);
    }

    /**
     * Always starts the slide-up close first, then dispatches on openAction. The calendar action
     * appends openActionData to the events content URI. The usage-access screen is opened inside a
     * try block, since startActivity throws when no activity handles that action. The camera
     * action asks for permission unless it is already granted.
     */
    private void handleOpenAction() {
        animateSlideUp(0.0f);
        if (this.openAction.equals("open_event_next_up")) {
            Intent calendarIntent = new Intent(Intent.ACTION_VIEW);
            calendarIntent.setData(Uri.parse("content://com.android.calendar/events/" + openActionData));
            calendarIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
            this.context.startActivity(calendarIntent);
        } else if (this.openAction.equals("request_permission_app_recent_lockscreen")) {
            try {
                Intent intent = new Intent("android.settings.USAGE_ACCESS_SETTINGS");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                this.context.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (this.openAction.equals("request_permission_calendar_lockscreen")) {
            AppLauncher.requestPermissions(this.context, new String[]{
                    Manifest.permission.READ_CALENDAR,
                    Manifest.permission.WRITE_CALENDAR
            });
        } else if (this.openAction.equals("open_camera_lock_screen")) {
            if (!PermissionChecker.getInstance().isGranted(this.context, Manifest.permission.CAMERA)) {
                AppLauncher.requestPermissions(this.context, new String[]{
                        Manifest.permission.CAMERA
                });
            } else {
                AppLauncher.openCamera(this.context);
            }
        } else if (this.openAction.equals("open_app_notice_lock_screen")) {
            this.lockScreenAdapter.openAppFromAdapter();
        } else if (this.openAction.equals("request_permission_camera")) {
            AppLauncher.requestPermissions(this.context, new String[]{
                    Manifest.permission.CAMERA
            });
        } else if (!this.openAction.equals("")) {
            AppLauncher.launchApp(this.context, this.openAction);
        }
    }

    /**
     * Locks paging at once, since the setCanScroll(false) at the end runs before either post.
     * After 500 ms it broadcasts the camera action, which OpenAppReceiver routes to
     * handleOpenAction, and slides the panel up. About 1 s later it restores page 1 and paging, so
     * paging stays off for roughly 1.5 s.
     */
    private void openCameraPage() {
        this.viewPager.postDelayed(new Runnable() {
            public void run() {
                Intent intent = new Intent("action_open_app_lockscreen");
                intent.putExtra("package_name_app_open", "open_camera_lock_screen");
                // Limits delivery to this app, matching the not-exported registration of
                // openAppReceiver.
                intent.setPackage(NoticeCenterView.this.context.getPackageName());
                NoticeCenterView.this.context.sendBroadcast(intent);
                NoticeCenterView.this.animateSlideUp(0.0f);
                NoticeCenterView.this.viewPager.postDelayed(new Runnable() {
                    public void run() {
                        NoticeCenterView.this.viewPager.setCurrentItem(1);
                        NoticeCenterView.this.viewPager.setCanScroll(true);
                    }
                }, 1000);
            }
        }, 500);
        this.viewPager.setCanScroll(false);
    }

    /**
     * Loads the asset only while defaultBitmap is null, and keeps it for later calls. The stored
     * background_default_index must be a valid position in the listed background assets, because
     * list.get throws IndexOutOfBoundsException otherwise.
     */
    public void setDefaultBackground() {
        if (this.defaultBitmap == null) {
            int index = prefs.getInt("background_default_index", 0);
            List<String> list = AppIconLoader.listAssets(this.context, "background");
            this.defaultBitmap = AppIconLoader.loadAssetBitmap(this.context, "background/" + list.get(index));
        }
        this.backgroundView.setImageBitmap(this.defaultBitmap);
        if (this.backgroundBitmap != this.defaultBitmap) {
            this.backgroundBitmap = this.defaultBitmap;
        }
        blurBackground();
    }

    /**
     * The Glide load finishes asynchronously, so the wallpaper and its blur change only in the
     * callback, after this method has returned. The callback draws the result into a new ARGB_8888
     * bitmap, so the view holds its own copy rather than Glide's bitmap.
     */
    private void setOverlayBackground() {
        Glide.with(context)
                .load(R.drawable.overlay)
                .asBitmap()
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                        Bitmap copy = Bitmap.createBitmap(resource.getWidth(), resource.getHeight(), Bitmap.Config.ARGB_8888);
                        new Canvas(copy).drawBitmap(resource, 0.0f, 0.0f, null);
                        if (backgroundBitmap != copy) {
                            backgroundBitmap = copy;
                            backgroundView.setImageBitmap(backgroundBitmap);
                            blurBackground();
                        }
                    }
                });
    }

    /**
     * Replaces the cached default, reapplies the wallpaper according to the stored preference, and
     * passes the new default on to the adapter.
     */
    public void setBitmapDefaultOriginal(Bitmap bitmap) {
        defaultBitmap = bitmap;
        setBackground();
        if (lockScreenAdapter != null) {
            lockScreenAdapter.setBitmapDefault(defaultBitmap);
        }
    }

    /**
     * Uses the same dispatch as refreshBackground, but custom bitmaps go through
     * setBackgroundWhenChange, so setting the same object again does not re-blur. It also leaves
     * the wallpaper's alpha as it is.
     */
    public void setBackground() {
        int backgroundType = prefs.getInt("background_selected", 0);
        if (backgroundType == 0) {
            setDefaultBackground();
        } else if (backgroundType == 1) {
            setOverlayBackground();
        } else if (backgroundType == 2) {
            Bitmap custom = AppIconLoader.loadCustomBitmap(this.context);
            if (custom != null) {
                setBackgroundWhenChange(custom);
            } else {
                setDefaultBackground();
            }
        } else if (backgroundType == 3) {
            Bitmap custom = AppIconLoader.loadCustomBitmap(this.context);
            if (custom != null) {
                setBackgroundWhenChange(custom);
            } else {
                setDefaultBackground();
            }
        }
        applyTextAndBarColors();
    }

    public void refreshAdapter() {
        if (lockScreenAdapter != null) {
            lockScreenAdapter.refresh();
        }
    }

    /**
     * The shared end of all four slide-away animations. It returns the pager to page 1, undoes
     * search mode's hidden clock and locked paging, and arms isPendingRefresh so the next idle
     * pager state rebuilds the pages. The close listener fires 200 ms later.
     */
    private void finishClose() {
        isPendingRefresh = true;
        statusBar.refreshWave();
        lockScreenAdapter.reset();
        viewPager.setCurrentItem(1);
        viewPager.setCanScroll(true);
        dateText.setVisibility(VISIBLE);
        timeText.setVisibility(VISIBLE);
        amPmText.setVisibility(VISIBLE);
        viewPager.postDelayed(new Runnable() {
            public void run() {
                if (onCloseListener != null) {
                    onCloseListener.onClose();
                }
            }
        }, 200);
        applyTextAndBarColors();
    }

    /**
     * Progress is the panel's travel as a fraction of its size, taken as an absolute value.
     * Between 0 and 0.3 the sharp wallpaper shows. From 0.3 on it is blurred by (p - 0.3) * 35, so
     * 0.5 gives 7 and 1.0 gives 24.5. At exactly 0 the image is left alone. Within 0 to 1 the
     * alpha is 1 - p, so 0.25 gives 0.75; above 1 the alpha is set to p itself.
     */
    public void setBlurBackgroundClose(float progress) {
        Bitmap blurred;
        if (progress < 0) {
            progress *= -1.0f;
        }
        if (progress < 0.3f && progress > 0) {
            backgroundView.setImageBitmap(backgroundBitmap);
        } else if (progress >= 0.3f) {
            blurred = AppIconLoader.blurBitmap(
                    context,
                    backgroundBitmap,
                    (progress - 0.3f) * 35.0f,
                    blurRadius);
            backgroundView.setImageBitmap(blurred);
        }

        if (progress < 0 || progress > 1) {
            timeText.setAlpha(progress);
            amPmText.setAlpha(progress);
            dateText.setAlpha(progress);
            statusBar.setAlpha(progress);
            viewPager.setAlpha(progress);
        } else {
            progress = 1f - progress;
            if (progress < 0) {
                progress *= -1.0f;
            }
            timeText.setAlpha(progress);
            amPmText.setAlpha(progress);
            dateText.setAlpha(progress);
            statusBar.setAlpha(progress);
            viewPager.setAlpha(progress);
        }
    }

    /**
     * The inverse of the close fade. Below 0.7 the wallpaper is blurred by (0.7 - p) * 35, so 0
     * gives 24.5 and 0.5 gives 7; from 0.7 on it is sharp. Within 0 to 1 the alpha equals p; above
     * 1 it is |1 - p|, so 1.2 gives 0.2.
     */
    public void setBlurBackgroundOpen(float progress) {
        if (progress < 0) {
            progress *= -1.0f;
        }
        if (progress < 0.7f) {
            Bitmap blurred = AppIconLoader.blurBitmap(
                    context,
                    backgroundBitmap,
                    (0.7f - progress) * 35.0f,
                    blurRadius);
            backgroundView.setImageBitmap(blurred);
        } else if (progress >= 0.7f) {
            backgroundView.setImageBitmap(backgroundBitmap);
        }

        if (progress < 0 || progress > 1) {
            progress = 1f - progress;
            if (progress < 0) {
                progress *= -1.0f;
            }
            timeText.setAlpha(progress);
            amPmText.setAlpha(progress);
            dateText.setAlpha(progress);
            statusBar.setAlpha(progress);
            viewPager.setAlpha(progress);
        } else {
            timeText.setAlpha(progress);
            amPmText.setAlpha(progress);
            dateText.setAlpha(progress);
            statusBar.setAlpha(progress);
            viewPager.setAlpha(progress);
        }
    }

    /**
     * Lets outside code counter-move the wallpaper while it drives the panel's own translation.
     */
    public void setBackgroundTranslationX(float x) {
        backgroundView.setTranslationX(x);
    }

    public void setBackgroundTranslationY(float y) {
        backgroundView.setTranslationY(y);
    }

    public void setOnCloseNoticeCenterListener(OnCloseNoticeCenterListener listener) {
        this.onCloseListener = listener;
    }

    /**
     * With the 12-hour option, the time and AM/PM marker come from a second pattern split on its
     * first space, so a marker with a space of its own stays whole. The date line always comes
     * from dateFormat.
     */
    private void updateClock() {
        // timeParts[0] becomes the date line and timeParts[1] the 24-hour time.
        String[] timeParts = dateFormat.format(System.currentTimeMillis()).split("_");
        dateText.setText(timeParts[0]);
        if (prefs.getBoolean("enable_time_12_hours", false)) {
            // Splitting with a limit of 2 keeps everything after the first space together. For
            // example, "09:05 PM" gives "09:05" and "PM".
            String[] twelveHourParts = new SimpleDateFormat("hh:mm a", Locale.getDefault()).format(Calendar.getInstance().getTime()).split(" ", 2);
            timeText.setText(twelveHourParts[0]);
            amPmText.setText(twelveHourParts[1]);
            return;
        }
        timeText.setText(timeParts[1]);
        amPmText.setText("");
    }

    /**
     * Every event first cancels the hint and is forwarded to naviBar, even while scrollLocked is
     * set. Dragging only works upward from the press point. A release closes the panel either
     * after a quick upward drag of more than 50 px or after any drag past a third of the height.
     * For example, with a height of 1800 the far threshold is -600, so a slow 300 px drag snaps
     * back while the same drag within 500 ms closes.
     */
    private final View.OnTouchListener touchListener = new View.OnTouchListener() {
        public boolean onTouch(View view, MotionEvent motionEvent) {

            cancelHint();
            naviBar.onTouchEvent(motionEvent);

            if (scrollLocked) {

                return false;
            }
            switch (motionEvent.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    NoticeCenterView.this.downY = motionEvent.getRawY();
                    swipeClosing = true;
                    dragOffset = 0.0f;

                    // Ends the quick-flick window 500 ms after the press. After that, only the
                    // one-third-height rule can close the panel.
                    touchHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            swipeClosing = false;
                        }
                    }, 500);
                    break;
                case MotionEvent.ACTION_MOVE:
                    NoticeCenterView.this.lastY = motionEvent.getRawY();
                    // A finger below the press point is ignored, and dragOffset keeps its last
                    // value, so the panel never moves down from here.
                    if (NoticeCenterView.this.lastY > NoticeCenterView.this.downY) {
                        return true;
                    }
                    NoticeCenterView.this.dragOffset = NoticeCenterView.this.lastY - NoticeCenterView.this.downY;
                    // The int cast drops the fraction, so both the panel and its counter-moved
                    // wallpaper move in whole pixels.
                    setTranslationY((int) dragOffset);
                    backgroundView.setTranslationY((int) -dragOffset);
                    if (dragOffset > 0) {
                        setBlurBackgroundOpen(dragOffset / getHeight());
                    } else if (dragOffset < 0) {
                        setBlurBackgroundClose(dragOffset / getHeight());
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    if (swipeClosing && dragOffset < -50) {
                        swipeClosing = true;
                    } else {
                        swipeClosing = false;
                    }
                    // getHeight() / 3 is integer division, so a height of 1000 gives a threshold
                    // of -333.
                    if (dragOffset < -(getHeight() / 3)) {
                        swipeClosing = true;
                    }
                    if (swipeClosing) {
                        NoticeCenterView.this.animateSlideUp(dragOffset);
                    } else {
                        NoticeCenterView.this.animateSnapBackY(dragOffset);
                        NoticeCenterView.this.scheduleHintShow();
                    }
                    break;
            }
            return true;
        }

    };

    private final ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        // State 0 (idle): 300 ms later, the first idle after a close rebuilds and animates the
        // adapter pages. State 2 (settling) toward the camera page hands off to openCameraPage.
        public void onPageScrollStateChanged(int state) {
            if (state == ViewPager.SCROLL_STATE_IDLE) {
                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        if (isPendingRefresh) {
                            isPendingRefresh = false;
                            lockScreenAdapter.resetPages();
                            lockScreenAdapter.startPageAnimation();
                            lockScreenAdapter.setBitmapDefault(defaultBitmap);
                        }
                    }
                }, 300);
            } else if (state == ViewPager.SCROLL_STATE_SETTLING && viewPager.getCurrentItem() == 2) {
                openCameraPage();
            }
        }

        public void onPageSelected(int position) {
        }

        public void onPageScrolled(int position, float positionOffset, int offset) {

            int timeWidth = amPmText.getWidth() + timeText.getWidth();
            int dateWidth = dateText.getWidth();

            // Display width minus 50; in landscape it becomes twice that plus 50. For example,
            // 2340 gives 2290, and then 4630.
            int screenWidth = getResources().getDisplayMetrics().widthPixels - 50;
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                screenWidth = screenWidth + screenWidth + 50;
            }

            // Between pages 0 and 1, the clock slides from centered toward 0 as positionOffset
            // goes to 1. For example, a width of 1030 and text 330 wide give 350 at
            // positionOffset = 0 and 0 at positionOffset = 1.
            if (position == 0) {
                timeText.setTranslationX((int) ((screenWidth - timeWidth) / 2f * (1 - positionOffset)));
                amPmText.setTranslationX((int) ((screenWidth - timeWidth) / 2f * (1 - positionOffset)));
                dateText.setTranslationX((int) ((screenWidth - dateWidth) / 2f * (1 - positionOffset)));
                // The adapter receives the raw pixel offset of the 0-to-1 swipe, separate from the
                // clock's centering math.
                lockScreenAdapter.onPageOffset(offset);
            } else if (position == 1) {
                timeText.setTranslationX(-offset);
                amPmText.setTranslationX(-offset);
                dateText.setTranslationX(-offset);
                backgroundView.setTranslationX(-offset);
                statusBar.setTranslationX(-offset);
                closeButton.setTranslationX(-offset);
            }
        }
    };

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    /**
     * Re-renders on each minute tick, time change or time-zone change, so a changed 12-hour
     * setting shows up at the next tick.
     */
    private class TimeTickReceiver extends BroadcastReceiver {
        private TimeTickReceiver() {
        }

        public void onReceive(Context context, Intent intent) {
            updateClock();
        }
    }

    /**
     * action_show_search hides the clock and date and stops paging. Any other delivered action
     * restores both. finishClose also restores them after a close.
     */
    private class SearchReceiver extends BroadcastReceiver {
        private SearchReceiver() {
        }

        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("action_show_search")) {
                dateText.setVisibility(GONE);
                timeText.setVisibility(GONE);
                amPmText.setVisibility(GONE);
                viewPager.setCanScroll(false);
            } else {
                dateText.setVisibility(VISIBLE);
                timeText.setVisibility(VISIBLE);
                amPmText.setVisibility(VISIBLE);
                viewPager.setCanScroll(true);
            }
        }
    }

    private class OpenAppReceiver extends BroadcastReceiver {
        private OpenAppReceiver() {
        }

        /**
         * openActionData is only written for the next-event action. For other actions it keeps its
         * previous value, which handleOpenAction then ignores.
         */
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("action_open_app_lockscreen")) {
                openAction = intent.getStringExtra("package_name_app_open");
                if (openAction.equals("open_event_next_up")) {
                    openActionData = intent.getStringExtra("id_event_next_up ");
                }
                handleOpenAction();
            }
        }
    }

    public void setCallBackShowNavigation(ICenterService.NavigationListener navigationListener) {

    }

    /**
     * Called 200 ms after finishClose, once the panel has been reset for its next opening.
     */
    public interface OnCloseNoticeCenterListener {
        void onClose();
    }
}
