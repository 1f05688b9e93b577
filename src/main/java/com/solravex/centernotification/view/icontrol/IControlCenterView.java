/*
 * Builds and drives a full-screen control center panel. It inflates one of two layouts chosen by a
 * stored style, binds the child widgets (status bar, settings toggles, music, rotation, silent,
 * screen timeout, brightness and volume sliders, navigation handle and an app grid) and routes
 * their callbacks. A host shows it with showWithProgress or setTransitionProgress and closes it
 * with closeControlCenter, which notifies the registered close listener and animates every child
 * out. Actions on a child open at most one expanded panel at a time, tracked by five boolean
 * flags; a drag on either handle or a tap on the root collapses that panel or closes the whole
 * view. The background comes from a stored mode and is then sampled to pick the status icon tint
 * and the handle background, while a style broadcast re-inflates everything and release
 * unregisters the receivers.
 */
package com.solravex.centernotification.view.icontrol;

import android.Manifest;
import android.animation.Animator;
import android.animation.Animator.AnimatorListener;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.solravex.centernotification.R;
import com.solravex.centernotification.controller.service.ICenterService;
import com.solravex.centernotification.view.icontrol.groupmusic.ControlMusicExpandView;
import com.solravex.centernotification.view.icontrol.groupmusic.MusicView;
import com.solravex.centernotification.view.icontrol.groupscreen.RotateView;
import com.solravex.centernotification.view.icontrol.groupscreen.ScreenTimeoutView;
import com.solravex.centernotification.view.icontrol.groupscreen.SilentView;
import com.solravex.centernotification.view.icontrol.groupseekbar.BrightnessExpandView;
import com.solravex.centernotification.view.icontrol.groupseekbar.BrightnessView;
import com.solravex.centernotification.view.icontrol.groupseekbar.VolumeExpandView;
import com.solravex.centernotification.view.icontrol.groupseekbar.VolumeView;
import com.solravex.centernotification.view.icontrol.groupsetting.SettingExpandView;
import com.solravex.centernotification.view.icontrol.groupsetting.SettingView;
import com.solravex.centernotification.view.icontrol.groupstatus.NaviBarView;
import com.solravex.centernotification.view.icontrol.groupstatus.StatusView;

import java.util.List;

import unnamed.AppIconLoader;
import unnamed.AppLauncher;
import unnamed.AppPreferences;
import unnamed.ControlAdapter;
import unnamed.ControlConfig;
import unnamed.HapticFeedback;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.animation.GlideAnimation;
import unnamed.LongClickSeekBarListener;
import unnamed.ScrollViewUtils;
import unnamed.SettingClickListener;

public class IControlCenterView extends ConstraintLayout {

    private RelativeLayout rootLayout;
    private ConstraintLayout mainLayout;
    private ImageView backgroundView;
    private StatusView statusView;
    private SettingView settingView;
    private SettingExpandView settingExpandView;

    private RotateView rotateView;
    private SilentView silentView;
    private MusicView musicView;
    private ControlMusicExpandView musicExpandView;
    private ConstraintLayout screenTimeoutLayout;
    private BrightnessExpandView brightnessExpandView;
    private BrightnessView brightnessView;
    private VolumeView volumeView;
    private VolumeExpandView volumeExpandView;
    private ScreenTimeoutView screenTimeoutView;

    private ConstraintLayout.LayoutParams statusLayoutParams;
    private ImageView closeTouchView, closeTopTouchView;
    private NaviBarView naviBarView;
    private AppPreferences prefs;
    /**
     * Bitmap currently shown or last sampled; refreshStatusStyle reads it, and when it is null
     * that method fills it from the background view's drawing cache.
     */
    private Bitmap backgroundBitmap = null;

    private RecyclerView appRecyclerView;
    private ControlAdapter adapter;
    private String[] appItems;
    private Context context;
    private ScrollView scrollView;
    private HorizontalScrollView horizontalScrollView;

    /**
     * Shared by the top and bottom handle listeners; one gesture at a time overwrites them, and
     * offsetY stays zero or negative in both listeners.
     */
    private float touchStartY, currentY, offsetY;
    /**
     * Set on ACTION_DOWN and cleared by a 500 ms timer, so on ACTION_UP a true value means the
     * gesture was short enough to count as a flick.
     */
    private boolean dragging;
    /**
     * Created with the no-argument constructor inside initialize, so it posts to the looper of the
     * thread that built the view.
     */
    private Handler handler;
    /**
     * At most one of the five expanded flags is ever true: each animateShow method returns early
     * when any flag is set, and each hide method clears its own flag.
     */
    private boolean musicExpanded, settingExpanded;
    private boolean brightnessExpanded, volumeExpanded, screenTimeoutExpanded;

    private int styleIndex;
    private StyleChangeReceiver styleReceiver;
    /**
     * Indexed by styleIndex, so the stored "style_control" value must be 0 or 1, or inflation
     * throws ArrayIndexOutOfBoundsException.
     */
    private final int[] layoutIds = {
            R.layout.layout_control_center,
            R.layout.layout_control_center_style2
    };
    /**
     * -1 means no background mode has been applied yet; updateBackground compares against it so
     * the overlay in mode 1 is loaded only once per switch into that mode.
     */
    private int lastBackgroundMode = -1;
    private ControlCenterCloseListener closeListener;
    /**
     * Cached default background; loaded from assets on first need and replaced only through
     * setBitmapDefaultOriginal.
     */
    private Bitmap defaultBitmap;

    public IControlCenterView(Context context) {
        super(context);
        initialize(context);
    }

    public IControlCenterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    public IControlCenterView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize(context);
    }

    /**
     * Field initializers, including the touch listeners and clickSettingListener, run before any
     * constructor body calls this, so initViews can attach them safely.
     */
    private void initialize(Context context) {
        this.context = context;
        prefs = new AppPreferences(context);
        styleIndex = prefs.getInt("style_control", 0);
        styleReceiver = new StyleChangeReceiver();
        IntentFilter filter = new IntentFilter("broadcast_change_control_custom");
        // Registered here and unregistered in release; without a release call the receiver stays
        // registered against the context.
        context.registerReceiver(styleReceiver, filter);

        // Attaching to this view with attachToRoot true makes the inflated layout a child, so the
        // findViewById calls in initViews resolve against it.
        LayoutInflater.from(context).inflate(layoutIds[styleIndex], this, true);

        initViews();

        handler = new Handler();
    }

    private void initViews() {
        rootLayout = findViewById(R.id.root);
        backgroundView = findViewById(R.id.background);
        statusView = findViewById(R.id.status_bar_view);
        appItems = ControlConfig.getInstance(context).loadControls();
        appRecyclerView = findViewById(R.id.rc_app_control);

        // Both orientations use the same scrollMain id, but it is read as a HorizontalScrollView
        // in landscape and a ScrollView in portrait, so each layout must declare the matching
        // type.
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // In landscape the app grid lays out horizontally in three rows instead of four
            // columns.
            GridLayoutManager layoutManager = new GridLayoutManager(context, 3, GridLayoutManager.HORIZONTAL, false);
            appRecyclerView.setLayoutManager(layoutManager);
            horizontalScrollView = findViewById(R.id.scrollMain);
            horizontalScrollView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    // Stops the parent from intercepting the gesture so the scroll view keeps it;
                    // returning false still lets the scroll view handle the event itself.
                    view.getParent().requestDisallowInterceptTouchEvent(true);
                    return false;
                }
            });
            ScrollViewUtils.setupHorizontal(horizontalScrollView);
        } else {
            if (styleIndex == 0) {
                appRecyclerView.setLayoutManager(new GridLayoutManager(context, 4));
            } else {
                // The second style fills the four-column grid in reverse, so items start from the
                // bottom.
                GridLayoutManager layoutManager = new GridLayoutManager(context, 4, GridLayoutManager.VERTICAL, true);
                appRecyclerView.setLayoutManager(layoutManager);
            }
            scrollView = findViewById(R.id.scrollMain);
            scrollView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    view.getParent().requestDisallowInterceptTouchEvent(true);
                    return false;
                }
            });
            ScrollViewUtils.setupScrollView(scrollView);
        }

        closeTouchView = findViewById(R.id.actionTouchCloseControl);
        closeTopTouchView = findViewById(R.id.actionTouchCloseControl_top);
        naviBarView = findViewById(R.id.imgViewTouch);
        // The bottom handle listener is a field; the top handle uses the inline listener below
        // with the drag direction reversed.
        closeTouchView.setOnTouchListener(navTouchListener);
        // Dragging down from the top handle collapses an expanded panel or closes the control center
        closeTopTouchView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        touchStartY = event.getRawY();
                        dragging = true;
                        offsetY = 0;
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                dragging = false;
                            }
                        }, 500);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        currentY = event.getRawY();
                        // Upward movement is ignored, so offsetY only grows more negative as the
                        // finger moves down; a 40 px downward drag gives offsetY = -40.
                        if (currentY < touchStartY) return true;
                        offsetY = touchStartY - currentY;
                        break;
                    case MotionEvent.ACTION_UP:
                        // A flick needs the finger released within 500 ms and moved more than 10
                        // px; otherwise dragging is reset to false.
                        if (dragging && offsetY < -10) {
                            dragging = true;
                        } else {
                            dragging = false;
                        }

                        // A long drag counts regardless of timing: unary minus applies before the
                        // integer division, so for a height of 1920 the threshold is -192 px.
                        if (offsetY < -getHeight() / 10) {
                            dragging = true;
                        }

                        // Only the first expanded panel in this order is collapsed; the view
                        // closes only when none is expanded.
                        if (dragging) {
                            if (settingExpanded) {
                                animateHideSetting();
                                settingExpanded = false;
                            } else if (musicExpanded) {
                                animateHideMusic();
                                musicExpanded = false;
                            } else if (screenTimeoutExpanded) {
                                animateHideScreenTimeout();
                                screenTimeoutExpanded = false;
                            } else if (brightnessExpanded) {
                                animateHideBrightness();
                                brightnessExpanded = false;
                            } else if (volumeExpanded) {
                                animateHideVolume();
                                volumeExpanded = false;
                            } else {
                                closeControlCenter();
                            }
                        }

                        break;
                }
                return true;
            }
        });

        statusLayoutParams = (LayoutParams) statusView.getLayoutParams();
        int statusHeight = AppIconLoader.getStatusBarHeight(context);
        if (statusHeight > 0) {
            // The status view is pushed down by three status bar heights, e.g. 24 px gives a 72 px
            // top margin; when the height is 0 or less, the layout's own margin is kept.
            statusLayoutParams.topMargin = statusHeight * 3;
        }
        statusView.requestLayout();

        settingView = findViewById(R.id.setting_view);
        settingExpandView = findViewById(R.id.setting_expand);

        rotateView = findViewById(R.id.rotate_view);
        silentView = findViewById(R.id.silent_view);
        // An empty listener is installed, so hide events from the silent view are ignored here.
        silentView.setHideSilentView(new SilentView.OnHideListener() {
        });
        musicView = findViewById(R.id.music_control_view);
        musicExpandView = findViewById(R.id.music_control_expand);

        mainLayout = findViewById(R.id.layoutMain);
        // The main controls start hidden and become visible only in showWithProgress or
        // restoreMainLayout.
        mainLayout.setVisibility(View.INVISIBLE);
        screenTimeoutLayout = findViewById(R.id.screen_timeout_layout);
        screenTimeoutView = findViewById(R.id.screen_timeout_action);

        brightnessExpandView = findViewById(R.id.brightness_expand);
        brightnessView = findViewById(R.id.seekbar_brightness_control);
        volumeView = findViewById(R.id.seekbar_volume_control);
        volumeExpandView = findViewById(R.id.volume_expand);

        setupListeners();
    }

    private void setupListeners() {
        screenTimeoutView.setOnScreenTimeoutListener(new ScreenTimeoutView.OnScreenTimeoutListener() {
            @Override
            public void onLongPress() {
                // From Android M onward, changing the screen timeout needs WRITE_SETTINGS; without
                // it the control center closes, permission is requested, and the panel is not
                // opened.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (!Settings.System.canWrite(context)) {
                        if (clickSettingListener != null) {
                            clickSettingListener.onSettingClick();
                        }
                        String[] permission = {Manifest.permission.WRITE_SETTINGS};
                        AppLauncher.requestPermissions(context, permission);
                        return;
                    }
                }

                HapticFeedback.getInstance(context).perform(HapticFeedback.CLICK);
                animateShowScreenTimeout();
            }

            @Override
            public void onClick() {
            }
        });

        brightnessView.setOnLongClickSeekBarListener(new LongClickSeekBarListener() {
            @Override
            public void onLongClick() {
                HapticFeedback.getInstance(context).perform(HapticFeedback.CLICK);
                animateShowBrightness();
            }
        });

        // Child views given clickSettingListener close the control center through it, typically
        // right before they launch something outside it.
        brightnessView.setOnClickSettingListener(clickSettingListener);

        volumeView.setOnLongClickSeekBarListener(new LongClickSeekBarListener() {
            @Override
            public void onLongClick() {
                HapticFeedback.getInstance(context).perform(HapticFeedback.CLICK);
                animateShowVolume();
            }
        });

        settingView.setOnSettingListener(new SettingView.SettingListener() {
            @Override
            public void onActionStart() {
                // The settings view is told to expand before the shared panel animation runs.
                settingView.onExpand();
                HapticFeedback.getInstance(context).perform(HapticFeedback.CLICK);
                animateShowSetting();
            }

            @Override
            public void onStateChanged(boolean isBluetoothOn) {
                statusView.setBluetoothVisible(isBluetoothOn);
            }

            @Override
            public void onOpenSettings() {
                // closeListener is dereferenced directly, so setOnCloseControlCenterListener must
                // have been called before the settings view fires this callback.
                closeListener.onOpenSettings();
            }

            @Override
            public void onActionEnd() {
                closeControlCenter();
            }

            @Override
            public void onWifiToggled() {
                statusView.updateWifiVisibility();
            }
        });

        rotateView.setOnClickSettingListener(clickSettingListener);
        rotateView.setOnRotateChangeListener(new RotateView.OnRotateChangeListener() {
            @Override
            public void onRotateChange() {
                statusView.updateLockRotate();
            }
        });
        musicView.setOnClickSettingListener(clickSettingListener);
        musicView.setOnMusicViewListener(new MusicView.MusicViewListener() {
            @Override
            public void onAction() {
                HapticFeedback.getInstance(context).perform(HapticFeedback.CLICK);
                animateShowMusic();
                musicView.onExpand();
            }
        });
        settingExpandView.setOnSettingExpandListener(new SettingExpandView.OnSettingExpandListener() {
            @Override
            public void onChanged() {
                animateHideSetting();
                // The 300 ms delay matches the hide animation length, so the settings panel
                // finishes collapsing before the close animations start.
                Handler handler = new Handler(Looper.getMainLooper());
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        closeControlCenter();
                    }
                }, 300);
            }
        });

        // Taps on the root, outside the child controls, go through rootTouchListener.
        rootLayout.setOnTouchListener(rootTouchListener);

        setupAdapter();
    }

    private void setupAdapter() {
        // Clears any existing item views before a fresh adapter is attached, as happens again
        // after a style change re-runs initViews.
        appRecyclerView.removeAllViews();
        adapter = new ControlAdapter(context, clickSettingListener, appItems);
        appRecyclerView.setAdapter(adapter);
        adapter.loadItems();
    }

    /**
     * Undoes the child registrations and the style receiver; call it once, since
     * unregisterReceiver throws IllegalArgumentException for a receiver that is no longer
     * registered.
     */
    public void release() {
        settingView.unbindReceivers();
        musicView.stopReceiving();
        rotateView.unregisterObserver();
        statusView.onDetach();
        appRecyclerView.removeAllViews();
        if (styleReceiver != null) {
            context.unregisterReceiver(styleReceiver);
        }
    }

    /**
     * Collapses at most one expanded panel, in the same order as the handle gestures, and then
     * always closes the view.
     */
    public void collapseAllExpanded() {
        if (settingExpanded) {
            animateHideSetting();
            settingExpanded = false;
        } else if (musicExpanded) {
            animateHideMusic();
            musicExpanded = false;
        } else if (screenTimeoutExpanded) {
            animateHideScreenTimeout();
            screenTimeoutExpanded = false;
        } else if (brightnessExpanded) {
            animateHideBrightness();
            brightnessExpanded = false;
        } else if (volumeExpanded) {
            animateHideVolume();
            volumeExpanded = false;
        }
        closeControlCenter();
    }

    public void closeControlCenter() {
        // The listener is notified first, before any child starts its hide animation.
        if (closeListener != null) closeListener.onClose();
        statusView.hideAnimated();
        settingView.hideAnimated();
        musicView.hideAnimated();
        musicExpandView.stopProgressUpdates();
        rotateView.hideAnimated();
        silentView.hideAnimated();
        screenTimeoutView.hideAnimated();
        brightnessView.fadeOut();
        volumeView.hideAnimated();
        naviBarView.hideAnimated();
        hideAppList();

        int backgroundMode = prefs.getInt("background_selected", 0);

        // In background mode 3 closing also starts the screen capture service through the service
        // singleton.
        if (backgroundMode == 3) {
            ICenterService.getInstance().startScreenCaptureService();
        }
    }

    /**
     * The background always fades from full opacity, while the navigation handle fades from the
     * given alpha; both take 300 ms.
     */
    public void fadeOutBackground(float alpha) {
        backgroundView.clearAnimation();
        backgroundView.setAlpha(1f);
        backgroundView.animate()
                .alpha(0f)
                .setDuration(300L)
                .setInterpolator(new DecelerateInterpolator())
                .start();

        naviBarView.clearAnimation();
        naviBarView.setAlpha(alpha);
        naviBarView.animate().alpha(0f).setDuration(300L).start();
    }

    /**
     * Applies one progress value to every child with no animation, for use while the host drags
     * the panel; the value is used directly as the background alpha.
     */
    public void setTransitionProgress(float progress) {
        backgroundView.setAlpha(progress);
        statusView.setTransition(progress);
        settingView.setTransition(progress);
        musicView.setTransition(progress);
        rotateView.setTransition(progress);
        silentView.setTransition(progress);
        screenTimeoutView.setTransition(progress);
        brightnessView.applyProgress(progress);
        volumeView.applyPartialScale(progress);
        naviBarView.setTransition(progress);
        setAppListProgress(progress);
    }

    /**
     * Children animate in from the given progress, the background fades from that alpha to 1 over
     * 600 ms, and the main layout becomes visible at once.
     */
    public void showWithProgress(float progress) {
        statusView.animateIn(progress);
        settingView.animateIn(progress);
        musicView.animateIn(progress);
        rotateView.animateIn(progress);
        silentView.animateIn(progress);
        screenTimeoutView.animateIn(progress);
        brightnessView.fadeIn(progress);
        volumeView.showAnimated(progress);
        naviBarView.animateIn(progress);
        showAppListAnimated(progress);

        backgroundView.setAlpha(progress);
        backgroundView.animate()
                .alpha(1f)
                .setDuration(600L)
                .setInterpolator(new DecelerateInterpolator())
                .start();

        mainLayout.setVisibility(View.VISIBLE);
    }

    // Background modes: 0 default asset, 1 overlay drawable, 2 custom image, 3 screen capture
    private void updateBackground() {
        // Any mode other than 0 to 3 changes no background and only re-samples the current bitmap
        // in refreshStatusStyle.
        int backgroundMode = prefs.getInt("background_selected", 0);
        if (backgroundMode == 0) {
            lastBackgroundMode = backgroundMode;
            setBackgroundDefault();
        } else if (backgroundMode == 1 && backgroundMode != lastBackgroundMode) {
            lastBackgroundMode = backgroundMode;
            loadOverlayBackground();
        } else if (backgroundMode == 2) {
            lastBackgroundMode = backgroundMode;
            // Mode 2 falls back to the default asset when no custom bitmap can be loaded.
            Bitmap bitmap = AppIconLoader.loadCustomBitmap(context);
            if (bitmap != null) {
                setBackgroundWhenChange(bitmap);
            } else {
                setBackgroundDefault();
            }
        } else if (backgroundMode == 3) {
            lastBackgroundMode = backgroundMode;
            // In mode 3 the capture arrives later through setBackgroundBlurBitmapCapture; clearing
            // the field makes refreshStatusStyle sample the view's drawing cache for now.
            backgroundBitmap = null;
        }
        // Runs after every branch, but in mode 1 the Glide load may not have finished yet, so it
        // samples whatever bitmap is current.
        refreshStatusStyle();
    }

    public void setBackgroundAlpha(float value) {
        backgroundView.setAlpha(value);
    }

    private void setBackgroundBlurBitmap(Bitmap bitmap) {
        // The blurred copy, not the source, is shown and kept as backgroundBitmap, and then the
        // tint is re-sampled from it.
        Bitmap bitmapResult = AppIconLoader.blurBitmap(context, bitmap, 25, 8);
        backgroundView.setImageBitmap(bitmapResult);
        backgroundBitmap = bitmapResult;
        refreshStatusStyle();
    }

    private void setBackgroundWhenChange(Bitmap bitmap) {
        // Compares by reference against the stored bitmap and blurs only when it is a different
        // object.
        if (backgroundBitmap != bitmap) {
            backgroundBitmap = bitmap;
            setBackgroundBlurBitmap(bitmap);
        }
    }

    /**
     * Public entry point for captured frames in mode 3; it blurs and re-samples exactly like the
     * private path.
     */
    public void setBackgroundBlurBitmapCapture(Bitmap bitmap) {
        Bitmap bitmapResult = AppIconLoader.blurBitmap(context, bitmap, 25, 8);
        backgroundView.setImageBitmap(bitmapResult);
        backgroundBitmap = bitmapResult;
        refreshStatusStyle();
    }

    private void loadOverlayBackground() {
        Glide.with(context)
                .load(R.drawable.overlay)
                .asBitmap()
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> transition) {
                        // The loaded resource is copied into a new ARGB_8888 bitmap and shown
                        // unblurred; the status style is not re-sampled here.
                        Bitmap dst = Bitmap.createBitmap(resource.getWidth(), resource.getHeight(), Bitmap.Config.ARGB_8888);
                        Canvas canvas = new Canvas(dst);
                        canvas.drawBitmap(resource, 0, 0, null);
                        if (backgroundBitmap != dst) {
                            backgroundBitmap = dst;
                            backgroundView.setImageBitmap(backgroundBitmap);
                        }
                    }
                });
    }

    private void refreshStatusStyle() {
        // With no stored bitmap, the background view's drawing cache is used as the sample
        // instead.
        if (backgroundBitmap == null) {
            backgroundView.setDrawingCacheEnabled(true);
            backgroundBitmap = backgroundView.getDrawingCache();
        }

        boolean isLight = AppIconLoader.isLightBitmap(backgroundBitmap);
        boolean isBright = AppIconLoader.isBrightBitmap(backgroundBitmap);

        // A light background selects the tinted status icons, and a bright one selects the light
        // handle background; the two checks are independent.
        if (isLight) {
            statusView.setIconTint(true);
        } else {
            statusView.setIconTint(false);
        }

        if (isBright) {
            naviBarView.setBackgroundResource(R.drawable.background_slide_close_noty);
        } else {
            naviBarView.setBackgroundResource(R.drawable.background_slide_close_noty_dark);
        }
    }

    // Dragging up from the bottom handle collapses an expanded panel or closes the control center
    private final View.OnTouchListener navTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            // The navigation bar view sees every event first so its own touch feedback runs,
            // whatever this listener decides.
            naviBarView.onTouchEvent(event);
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    touchStartY = event.getRawY();
                    dragging = true;
                    offsetY = 0;
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            dragging = false;
                        }
                    }, 500);
                    break;
                case MotionEvent.ACTION_MOVE:
                    currentY = event.getRawY();
                    // Mirror of the top handle: downward movement is ignored, so a 40 px upward
                    // drag gives offsetY = -40, and the same 10 px and one-tenth-height thresholds
                    // apply on release.
                    if (currentY > touchStartY) return true;
                    offsetY = currentY - touchStartY;
                    break;
                case MotionEvent.ACTION_UP:
                    if (dragging && offsetY < -10) {
                        dragging = true;
                    } else {
                        dragging = false;
                    }

                    if (offsetY < -getHeight() / 10) {
                        dragging = true;
                    }

                    if (dragging) {
                        if (settingExpanded) {
                            animateHideSetting();
                            settingExpanded = false;
                        } else if (musicExpanded) {
                            animateHideMusic();
                            musicExpanded = false;
                        } else if (screenTimeoutExpanded) {
                            animateHideScreenTimeout();
                            screenTimeoutExpanded = false;
                        } else if (brightnessExpanded) {
                            animateHideBrightness();
                            brightnessExpanded = false;
                        } else if (volumeExpanded) {
                            animateHideVolume();
                            volumeExpanded = false;
                        } else {
                            closeControlCenter();
                        }
                    }

                    break;
            }
            return true;
        }
    };

    /**
     * Shared by the adapter and several child views; any of them invoking it closes the whole
     * control center.
     */
    private final SettingClickListener clickSettingListener = new SettingClickListener() {
        @Override
        public void onSettingClick() {
            closeControlCenter();
        }
    };

    public void setBackgroundDefault() {
        if (defaultBitmap == null) {
            // The stored index selects a file from the sorted-by-listing "background" asset folder
            // and must be below the number of files there, or get throws
            // IndexOutOfBoundsException.
            int backgroundIndex = prefs.getInt("background_default_index", 0);
            List<String> fileList;
            fileList = AppIconLoader.listAssets(context, "background");
            String bitmapPath = "background" + "/" + fileList.get(backgroundIndex);
            defaultBitmap = AppIconLoader.loadAssetBitmap(context, bitmapPath);
        }
        setBackgroundWhenChange(defaultBitmap);
    }

    /**
     * Replaces the cached default and reapplies the current background mode right away.
     */
    public void setBitmapDefaultOriginal(Bitmap bitmap) {
        defaultBitmap = bitmap;
        updateBackground();
    }

    private void animateShowScreenTimeout() {
        // Opening is refused while any panel is expanded, which keeps at most one panel open.
        if (musicExpanded || screenTimeoutExpanded || settingExpanded || volumeExpanded || brightnessExpanded)
            return;

        screenTimeoutExpanded = true;

        screenTimeoutLayout.clearAnimation();
        // Every expanded panel starts transparent at 70% scale (50% for music and settings) and
        // grows to full size over 300 ms.
        screenTimeoutLayout.setAlpha(0f);
        screenTimeoutLayout.setScaleX(0.7f);
        screenTimeoutLayout.setScaleY(0.7f);
        screenTimeoutLayout.setVisibility(VISIBLE);

        screenTimeoutLayout.animate()
                .alpha(1f)
                .scaleX(1f)
                .scaleY(1f)
                .setDuration(300L)
                .setListener(null)
                .start();

        hideMainLayout();
    }

    private void animateHideScreenTimeout() {
        // The flag is cleared before restoreMainLayout, which refreshes all controls through
        // resetControls.
        screenTimeoutExpanded = false;
        restoreMainLayout();
        screenTimeoutLayout.clearAnimation();
        screenTimeoutLayout.animate()
                .alpha(0f)
                .scaleX(0.7f)
                .scaleY(0.7f)
                .setDuration(300L)
                .setListener(new AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Set GONE only after the fade, so the panel stays visible while it
                        // shrinks.
                        screenTimeoutLayout.setVisibility(GONE);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }
                })
                .start();
    }

    private void animateShowBrightness() {
        if (musicExpanded || screenTimeoutExpanded || settingExpanded || volumeExpanded || brightnessExpanded)
            return;

        brightnessExpanded = true;

        // The expanded slider is synced to the current brightness before it appears.
        brightnessExpandView.updateBrightness();
        hideMainLayout();

        brightnessExpandView.clearAnimation();
        brightnessExpandView.setVisibility(VISIBLE);
        brightnessExpandView.setAlpha(0f);
        brightnessExpandView.setScaleX(0.7f);
        brightnessExpandView.setScaleY(0.7f);
        brightnessExpandView.animate()
                .alpha(1f)
                .scaleX(1f)
                .scaleY(1f)
                .setDuration(300L)
                .setListener(null)
                .start();
    }

    private void animateHideBrightness() {
        brightnessExpanded = false;
        // The compact slider is re-synced, since the expanded view may have changed the
        // brightness.
        brightnessView.refreshBrightness();
        restoreMainLayout();
        brightnessExpandView.clearAnimation();
        brightnessExpandView.animate()
                .alpha(0f)
                .scaleX(0.7f)
                .scaleY(0.7f)
                .setListener(null)
                .setListener(new AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        brightnessExpandView.setVisibility(GONE);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }
                })
                .start();
    }

    private void animateShowVolume() {
        if (musicExpanded || screenTimeoutExpanded || settingExpanded || volumeExpanded || brightnessExpanded)
            return;

        volumeExpanded = true;

        // All six volume streams are re-read so the expanded sliders match the current system
        // levels.
        volumeExpandView.refreshAudio();
        volumeExpandView.refreshSystem();
        volumeExpandView.refreshRingtone();
        volumeExpandView.refreshCall();
        volumeExpandView.refreshAlarm();
        volumeExpandView.refreshNotify();
        hideMainLayout();

        volumeExpandView.clearAnimation();
        volumeExpandView.setVisibility(VISIBLE);
        volumeExpandView.setAlpha(0f);
        volumeExpandView.setScaleX(0.7f);
        volumeExpandView.setScaleY(0.7f);
        volumeExpandView.animate()
                .alpha(1f)
                .scaleX(1f)
                .scaleY(1f)
                .setDuration(300L)
                .setListener(null)
                .start();
    }

    private void animateHideVolume() {
        volumeExpanded = false;
        // The compact volume slider is re-synced after the expanded view may have changed levels.
        volumeView.updateVolumeUi();
        restoreMainLayout();
        volumeExpandView.clearAnimation();
        volumeExpandView
                .animate()
                .alpha(0f)
                .scaleX(0.7f)
                .scaleY(0.7f)
                .setListener(null)
                .setListener(new AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        volumeExpandView.setVisibility(GONE);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }
                })
                .start();
    }

    private void animateShowMusic() {
        if (musicExpanded || screenTimeoutExpanded || settingExpanded || volumeExpanded || brightnessExpanded)
            return;

        musicExpanded = true;

        // Media info is prepared before the panel animates in, and progress updates start only
        // once the show animation is running.
        musicExpandView.setMediaStartShow();
        hideMainLayout();

        musicExpandView.clearAnimation();
        musicExpandView.setAlpha(0.1f);
        musicExpandView.setScaleX(0.5f);
        musicExpandView.setScaleY(0.5f);
        musicExpandView.setVisibility(VISIBLE);
        musicExpandView.animate()
                .alpha(1f)
                .scaleX(1f)
                .scaleY(1f)
                .setDuration(300L)
                .setListener(null)
                .start();
        musicExpandView.startProgressUpdates();
    }

    private void animateHideMusic() {
        musicExpanded = false;
        volumeView.updateVolumeUi();
        // Progress updates stop at the start of the hide so they do not run while the panel fades
        // out.
        musicExpandView.stopProgressUpdates();

        restoreMainLayout();

        musicExpandView.clearAnimation();
        musicExpandView.animate()
                .alpha(0f)
                .scaleX(0.5f)
                .scaleY(0.5f)
                .setDuration(300L)
                .setListener(new AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        // The compact music view is refreshed only after the expanded one has
                        // finished fading out.
                        musicView.refreshInfo();
                        musicExpandView.setVisibility(GONE);
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {
                    }
                })
                .start();
    }

    private void animateShowSetting() {
        if (musicExpanded || screenTimeoutExpanded || settingExpanded || volumeExpanded || brightnessExpanded)
            return;

        settingExpanded = true;

        // Every toggle in the expanded panel is refreshed before it becomes visible.
        settingExpandView.refreshAll();
        hideMainLayout();

        settingExpandView.clearAnimation();
        settingExpandView.setAlpha(0f);
        settingExpandView.setAlpha(0f);
        settingExpandView.setScaleX(0.5f);
        settingExpandView.setScaleY(0.5f);
        settingExpandView.setVisibility(VISIBLE);
        settingExpandView.animate()
                .alpha(1f)
                .scaleX(1f)
                .scaleY(1f)
                .setDuration(300L)
                .setListener(null)
                .start();
    }

    private void animateHideSetting() {
        settingExpanded = false;
        // The compact toggles are refreshed, since the expanded panel may have changed states.
        settingView.refreshStates();

        restoreMainLayout();

        settingExpandView.clearAnimation();
        settingExpandView.animate()
                .alpha(0f)
                .scaleX(0.5f)
                .scaleY(0.5f)
                .setDuration(300L)
                .setListener(new AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        settingExpandView.setVisibility(GONE);
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {
                    }
                })
                .start();

    }

    private void hideAppList() {
        appRecyclerView.clearAnimation();
        // The list drifts from 1 dp to 0 dp while fading out; the adapter animates its items out
        // when the fade starts.
        appRecyclerView.setTranslationY(AppIconLoader.dpToPx(context, 1f));
        appRecyclerView.setAlpha(1f);
        appRecyclerView.animate()
                .translationY(AppIconLoader.dpToPx(context, 0f))
                .alpha(0f)
                .setDuration(300L)
                .setInterpolator(new DecelerateInterpolator())
                .setListener(new AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {
                        adapter.animateItemsOut();
                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        // INVISIBLE rather than GONE keeps the grid's space in the layout, so the
                        // next show does not shift the other controls.
                        appRecyclerView.setVisibility(INVISIBLE);
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {
                    }
                })
                .start();
    }

    private void showAppListAnimated(float progress) {
        appRecyclerView.clearAnimation();
        appRecyclerView.setVisibility(VISIBLE);
        appRecyclerView.setAlpha(progress);
        appRecyclerView.setScaleX(AppIconLoader.scaleValue(progress));
        appRecyclerView.setScaleY(AppIconLoader.scaleValue(progress));
        // The start translation is progress converted as dp, e.g. 0.5 gives half a dp, and it
        // animates to 1 dp along with full opacity and scale.
        appRecyclerView.setTranslationY(AppIconLoader.dpToPx(context, progress));
        appRecyclerView.animate()
                .translationY(AppIconLoader.dpToPx(context, 1))
                .alpha(1f)
                .scaleX(1f)
                .scaleY(1f)
                .setDuration(300L)
                .setInterpolator(new DecelerateInterpolator())
                .setListener(new AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {
                        // The adapter receives the same starting progress so the items begin from
                        // the state the container starts from.
                        adapter.animateItemsIn(progress);
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {
                    }
                })
                .start();
    }

    /**
     * Same mapping as showAppListAnimated, applied at once without animation so it can follow a
     * drag.
     */
    private void setAppListProgress(float progress) {
        appRecyclerView.setVisibility(VISIBLE);
        appRecyclerView.setAlpha(progress);
        appRecyclerView.setScaleX(AppIconLoader.scaleValue(progress));
        appRecyclerView.setScaleY(AppIconLoader.scaleValue(progress));
        appRecyclerView.setTranslationY(AppIconLoader.dpToPx(context, progress));
        adapter.setItemsProgress(progress);
    }

    /**
     * Re-reads system state into each compact control and reapplies the background;
     * restoreMainLayout calls this on every panel collapse.
     */
    public void resetControls() {
        settingView.refreshStates();
        rotateView.readRotationSetting(false);
        silentView.setupDoNotDisturbState();
        musicView.refreshInfo();
        statusView.refreshStatus();
        screenTimeoutView.updateTimeoutText();
        updateBackground();
        requestLayout();
    }

    private void hideMainLayout() {
        // Fades the main controls and the status view out; the main layout becomes INVISIBLE only
        // after its 300 ms fade ends.
        mainLayout.clearAnimation();
        mainLayout.animate()
                .alpha(0f)
                .setDuration(300L)
                .setListener(new AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        mainLayout.setVisibility(INVISIBLE);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }
                })
                .start();
        statusView.hideAnimated();
    }

    private void restoreMainLayout() {
        mainLayout.clearAnimation();
        // Alpha is reset to 0 before the view is made visible, so the fade-in always starts from
        // transparent, even after a cut-off hide.
        mainLayout.setAlpha(0f);
        mainLayout.setVisibility(VISIBLE);
        mainLayout.animate()
                .alpha(1f)
                .setDuration(300L)
                .setListener(null)
                .start();
        statusView.showAnimated();
        resetControls();
    }

    // Touching outside the controls collapses an expanded panel, or closes the control center
    private final View.OnTouchListener rootTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Only ACTION_DOWN acts, and returning true consumes the whole gesture so the touch
            // does not reach views below.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                if (brightnessExpanded
                        || screenTimeoutExpanded
                        || volumeExpanded
                        || settingExpanded
                        || musicExpanded) {
                    // Music is collapsed first here, unlike the handle gestures, which check
                    // settings first; the hide methods clear the flags themselves.
                    if (musicExpanded) {
                        animateHideMusic();
                    } else if (settingExpanded) {
                        animateHideSetting();
                    } else if (screenTimeoutExpanded) {
                        animateHideScreenTimeout();
                    } else if (brightnessExpanded) {
                        animateHideBrightness();
                    } else if (volumeExpanded) {
                        animateHideVolume();
                    }
                } else {
                    closeControlCenter();
                }
            }
            return true;
        }
    };

    /**
     * Holds one listener; a later call replaces the earlier one, and null disables the close
     * notification.
     */
    public void setOnCloseControlCenterListener(ControlCenterCloseListener listener) {
        closeListener = listener;
    }

    // Re-inflates the layout when the control center style changes
    private class StyleChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Clearing the bitmap and resetting the last mode to -1 forces the next
            // updateBackground to reload the background, including the asynchronous overlay in
            // mode 1.
            styleIndex = prefs.getInt("style_control", 0);
            backgroundBitmap = null;
            lastBackgroundMode = -1;
            // The old children release their receivers and observer as in release and are dropped,
            // then initViews binds every field and listener again to the newly inflated views.
            settingView.unbindReceivers();
            musicView.stopReceiving();
            rotateView.unregisterObserver();
            removeAllViewsInLayout();
            LayoutInflater.from(context).inflate(layoutIds[styleIndex], IControlCenterView.this, true);
            // initViews leaves the main layout INVISIBLE again, so the new layout stays hidden
            // until showWithProgress runs.
            initViews();
        }
    }

    /**
     * onClose fires at the start of every close; onOpenSettings fires when a tap on the settings
     * view opens a system settings panel.
     */
    public interface ControlCenterCloseListener {
        void onClose();

        void onOpenSettings();
    }
}
