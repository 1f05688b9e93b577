/*
 * Runs an accessibility service that draws its own overlay windows: two thin edge handles and one
 * center window that holds both the control center and the notice center. onCreate sets up
 * preferences, screen sizes, inflated views and window params in a fixed order, and
 * onServiceConnected then adds the windows and lays out the handles along the edge chosen in
 * edgePosition. Touches on a handle go through edgeTouchListener to onTouchDown, onTouchMove and
 * onTouchUp, which share touchStart, swipeProgress, noticeOffset and translationBase to drag a
 * panel and then open or close it. The center window switches between a touch-transparent strip as
 * tall as the status bar (setWindowPassThrough) and a full-screen touchable window
 * (showCenterWindow), and isWindowVisible tracks which one is active. A broadcast receiver lays
 * the handles out again when settings change, and a configuration change removes and rebuilds
 * every view.
 */
package com.solravex.centernotification.controller.service;

import android.accessibilityservice.AccessibilityService;
import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.Build;
import android.os.Handler;
import android.util.SparseIntArray;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.widget.RelativeLayout;

import com.solravex.centernotification.R;
import com.solravex.centernotification.controller.app.AppInstance;
import com.solravex.centernotification.controller.screenrecord.ScreenCaptureActivity;
import com.solravex.centernotification.controller.screenrecord.ScreenCaptureService;
import com.solravex.centernotification.view.EdgeImageView;
import com.solravex.centernotification.view.icontrol.IControlCenterView;
import com.solravex.centernotification.view.inoty.NoticeCenterView;

import java.util.List;

import unnamed.AppIconLoader;
import unnamed.AppPreferences;
import unnamed.ServiceHub;

/**
 * Accessibility service that shows the control center and the notice center as overlays,
 * together with the edge handles that open them by swiping from a screen edge.
 */

public class ICenterService extends AccessibilityService {
    /**
     * Display rotation to degrees
     */
    public static final SparseIntArray edgeRotations = new SparseIntArray();

    static {
        // Keys 0 to 3 map to degree values; SparseIntArray.get returns 0 for any key not appended
        // here.
        edgeRotations.append(0, 90);
        edgeRotations.append(1, 0);
        edgeRotations.append(2, 270);
        edgeRotations.append(3, 180);
    }

    // Edge the handles sit on (0: top, 1: left, 2: bottom, 3: right)
    public int edgePosition = 0;
    // Current orientation (1: portrait, 2: landscape)
    public int orientation = Configuration.ORIENTATION_PORTRAIT;

    /**
     * Set in initService and cleared first thing in onDestroy, so getInstance returns null before
     * creation and after destruction.
     */
    public static ICenterService instance;

    // Package of the last window that came to the front
    public static String currentPackage = "";

    /**
     * Becomes true when a window of the system settings package comes to the front, so the
     * overlays are removed once on entry and rebuilt once on exit; it only changes on SDK M and
     * below.
     */
    public static boolean inSettingsApp;

    /**
     * Static, so a projection result stored through setProjectionIntent outlives this instance;
     * startScreenCapture uses null here to decide whether it must ask for capture permission
     * first.
     */
    public static android.content.Intent screenCaptureIntent;

    /**
     * Edge handles and their windows
     */
    public View controlEdgeView;
    /**
     * Inflated from the same layout as controlEdgeView; bindViews finds the touchImageView inside
     * each one and tells the two apart only by which field holds it.
     */
    public View noticeEdgeView;
    /**
     * Length of each handle along its edge. It comes from the "edge_width" preference, which
     * defaults to half the display width (540 on a 1080 px display), and a change_type 1 broadcast
     * replaces it.
     */
    public int edgeWidth;
    public EdgeImageView noticeEdge;
    public EdgeImageView controlEdge;
    /**
     * setLayoutSize returns the object it was given, so the reassignments in the layout methods
     * keep the same params instance that the handles were set up with.
     */
    public android.view.WindowManager.LayoutParams noticeEdgeParams;
    public android.view.WindowManager.LayoutParams controlEdgeParams;
    /**
     * Notice center view
     * contain notifications item
     */
    public NoticeCenterView noticeCenterView;
    /**
     * Width follows the display metrics in portrait and screenHeight in landscape; height is
     * always screenHeight (see bindViews).
     */
    public RelativeLayout.LayoutParams noticeCenterParams;
    /**
     * Registered in initService and unregistered in onDestroy.
     */
    public SettingChangeReceiver settingReceiver;
    public IntentFilter receiverFilter;
    // Handlers for delayed UI work
    public Handler mainHandler;
    /**
     * Both are created with new Handler() in initService, so they post to the thread that ran
     * onCreate. delayHandler clears swipeOpening after 300 ms, and mainHandler delays
     * hideControlAndWindow in restoreControlCenter.
     */
    public Handler delayHandler;
    public LayoutInflater inflater;
    /**
     * Holds the handle positions under notice_x, notice_y, control_x and control_y, along with the
     * enable flags, colors and background choices.
     */
    public AppPreferences settings;

    /**
     * Screen size
     * screen width and height to calculate position of control center
     */
    public int screenWidth;
    /**
     * Starts from the display metrics width. After a configuration change it is the real width in
     * portrait and screenHeight in landscape.
     */
    public int displayWidth;
    /**
     * After onConfigurationChanged this holds realSize.y in portrait and realSize.x in landscape,
     * so on a 1080x2400 portrait device it stays 2400 in both orientations and screenWidth stays
     * 1080.
     */
    public int screenHeight;
    public android.view.WindowManager windowManager;
    /**
     * Handle thickness, two thirds of the status bar height: a 72 px status bar gives 48.
     */
    public int edgeSize;
    /**
     * Control center view
     * windows manager and layout params to add control center view as overlay on top of other app
     */
    public android.view.WindowManager.LayoutParams controlCenterWindowParams;
    public View controlCenterView;
    public IControlCenterView controlCenter;
    public RelativeLayout.LayoutParams controlCenterParams;
    // whether a swipe on the control edge may drive the control center
    public boolean canDrag = true;
    /**
     * Makes sure showWithProgress runs only once per opening. It is cleared on touch down and when
     * the progress falls below 0.2.
     */
    public boolean isOpening = false;
    // whether the notice center should stay open when the swipe ends
    public boolean swipeOpening;
    /**
     * Swipe distance divided by a quarter of screenHeight. It is clamped to 1 only in onTouchUp.
     */
    public float swipeProgress;
    /**
     * Status bar height, used as the height of the collapsed center window.
     */
    public int contentHeight;
    // whether the center window is expanded to full screen
    public boolean isWindowVisible;
    /**
     * Raw start coordinate along the swipe axis: y for the top and bottom edges, x for the left
     * edge, and the negated x for the right edge.
     */
    public float touchStart;
    public float lastTouchPos;
    /**
     * Current translation of the notice center along the swipe axis: -translationBase while it is
     * fully outside the screen and 0 when it is fully in place.
     */
    public int noticeOffset;
    /**
     * Signed screen length along the swipe axis, positive for the top and left edges and negative
     * for the bottom and right edges, so -translationBase always points away from the screen.
     */
    public int translationBase;
    public int controlEdgeColor;
    public int noticeEdgeColor;
    // Bitmap for blur background
    public Bitmap backgroundBitmap;

    /**
     * Shared by both handles. Each callback compares whichEdge by identity with the current
     * noticeEdge and controlEdge fields and ignores any other view.
     */
    public EdgeImageView.TouchListener edgeTouchListener = new EdgeImageView.TouchListener() {
        /**
         * Moves one edge handle and stores its position
         * @param whichEdge notice or control handle
         * @param x x position on screen
         * @param y y position on screen
         */
        @Override
        public void onSlide(View whichEdge, float x, float y) {
            // Coordinates are truncated to ints and written both to the live window and to the
            // preferences, so applyEdgeLayout(true) can put the handle back after a restart.
            if (whichEdge == noticeEdge) {
                noticeEdgeParams.x = (int) x;
                noticeEdgeParams.y = (int) y;
                windowManager.updateViewLayout(noticeEdgeView, noticeEdgeParams);
                // Store the position
                settings.putInt("notice_x", (int) x);
                settings.putInt("notice_y", (int) y);
            } else if (whichEdge == controlEdge) {
                controlEdgeParams.x = (int) x;
                controlEdgeParams.y = (int) y;
                windowManager.updateViewLayout(controlEdgeView, controlEdgeParams);
                // Store the position
                settings.putInt("control_x", (int) x);
                settings.putInt("control_y", (int) y);
            }
        }
        /**
         * Moves both edge handles and stores their positions
         * @param whichEdge notice or control handle that was moved
         * @param x x position of the moved handle
         * @param y y position of the moved handle
         * @param otherX x position of the other handle
         * @param otherY y position of the other handle
         */
        @Override
        public void onSnap(View whichEdge, float x, float y, float otherX, float otherY) {
            // Moves both handles in one call. The dragged handle's coordinates go to its own
            // preference keys and otherX/otherY go to the keys of the other handle.
            if (whichEdge == noticeEdge) {
                noticeEdgeParams.x = (int) x;
                noticeEdgeParams.y = (int) y;
                windowManager.updateViewLayout(noticeEdgeView, noticeEdgeParams);

                controlEdgeParams.x = (int) otherX;
                controlEdgeParams.y = (int) otherY;
                windowManager.updateViewLayout(controlEdgeView, controlEdgeParams);

                // Store both positions
                settings.putInt("notice_x", (int) x);
                settings.putInt("notice_y", (int) y);
                settings.putInt("control_x", (int) otherX);
                settings.putInt("control_y", (int) otherY);
            } else if (whichEdge == controlEdge) {
                controlEdgeParams.x = (int) x;
                controlEdgeParams.y = (int) y;
                windowManager.updateViewLayout(controlEdgeView, controlEdgeParams);

                noticeEdgeParams.x = (int) otherX;
                noticeEdgeParams.y = (int) otherY;
                windowManager.updateViewLayout(noticeEdgeView, noticeEdgeParams);

                // Store both positions
                settings.putInt("control_x", (int) x);
                settings.putInt("control_y", (int) y);
                settings.putInt("notice_x", (int) otherX);
                settings.putInt("notice_y", (int) otherY);
            }
        }

        @Override
        public void onDown(View whichEdge, MotionEvent event) {
            // The drag callbacks forward to the service so that one set of fields tracks the
            // gesture for either handle.
            onTouchDown(whichEdge, event);
        }

        @Override
        public void onDrag(View whichEdge, MotionEvent event) {
            onTouchMove(whichEdge, event);
        }

        @Override
        public void onUp(View whichEdge, MotionEvent event) {
            onTouchUp(whichEdge);
        }
    };

    /**
     * Returns null before initService has run and after onDestroy.
     */
    public static ICenterService getInstance() {
        return instance;
    }

    /**
     * Records where a swipe starts and prepares the control or notice center to follow it,
     * for swipes from the top, bottom, left or right edge
     *
     * @param view  control or notice handle that was touched
     * @param event start position of the touch
     */

    public final void onTouchDown(View view, MotionEvent event) {
        // For an edgePosition outside 0 to 3, none of these branches match and touchStart keeps
        // the value from the previous gesture.
        if (edgePosition == 0) {
            touchStart = event.getRawY();
        } else if (edgePosition == 1) {
            touchStart = event.getRawX();
        } else if (edgePosition == 2) {
            touchStart = event.getRawY();
        } else if (edgePosition == 3) {
            touchStart = -event.getRawX(); // negative so a right-to-left swipe grows
        }

        // The control center is made visible at progress 0 so that later moves only advance the
        // progress; a blurred screenshot background (option 3) starts a capture at the same
        // moment.
        if (view == controlEdge) {
            canDrag = true;
            // Blurred screenshot background needs a screen capture
            if (settings.getInt("background_selected", 0) == 3) {
                startScreenCapture();
            }
            isOpening = false;
            swipeProgress = 0;
            controlCenter.setVisibility(View.VISIBLE);
        } else if (view == noticeEdge) {
            noticeCenterView.setBlurBackgroundOpen(noticeOffset);
            // Places the notice center one full screen length beyond the chosen edge before the
            // drag begins. Portrait uses screenHeight for top and bottom and screenWidth for left
            // and right, and landscape swaps the two. Example: top edge, portrait, 2400 px gives
            // translationBase 2400 and translationY -2400 (above the screen); bottom edge gives
            // translationBase -2400 and translationY 2400 (below it).
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                if (edgePosition == 0) {
                    translationBase = screenHeight;
                    noticeCenterView.setTranslationX(0);
                    noticeCenterView.setTranslationY(-translationBase);
                    noticeCenterView.setBackgroundTranslationY(-translationBase);
                } else if (edgePosition == 2) {
                    translationBase = -screenHeight;
                    noticeCenterView.setTranslationX(0);
                    noticeCenterView.setTranslationY(-translationBase);
                    noticeCenterView.setBackgroundTranslationY(-translationBase);
                } else if (edgePosition == 1) {
                    translationBase = screenWidth;
                    noticeCenterView.setTranslationY(0);
                    noticeCenterView.setTranslationX(-translationBase);
                    noticeCenterView.setBackgroundTranslationX(-translationBase);
                } else if (edgePosition == 3) {
                    translationBase = -screenWidth;
                    noticeCenterView.setTranslationY(0);
                    noticeCenterView.setTranslationX(-translationBase);
                    noticeCenterView.setBackgroundTranslationX(-translationBase);
                }
            } else {
                if (edgePosition == 0) {
                    translationBase = screenWidth;
                    noticeCenterView.setTranslationX(0);
                    noticeCenterView.setTranslationY(-translationBase);
                    noticeCenterView.setBackgroundTranslationY(-translationBase);
                } else if (edgePosition == 2) {
                    translationBase = -screenWidth;
                    noticeCenterView.setTranslationX(0);
                    noticeCenterView.setTranslationY(-translationBase);
                    noticeCenterView.setBackgroundTranslationY(-translationBase);
                } else if (edgePosition == 1) {
                    translationBase = screenHeight;
                    noticeCenterView.setTranslationY(0);
                    noticeCenterView.setTranslationX(-translationBase);
                    noticeCenterView.setBackgroundTranslationX(-translationBase);
                } else if (edgePosition == 3) {
                    translationBase = -screenHeight;
                    noticeCenterView.setTranslationY(0);
                    noticeCenterView.setTranslationX(-translationBase);
                    noticeCenterView.setBackgroundTranslationX(-translationBase);
                }
            }
            // Matches the translation just set, so the first move in onTouchMove starts from the
            // hidden position.
            noticeOffset = -translationBase;
            noticeCenterView.setVisibility(View.VISIBLE);
            // Marks a possible flick. The runnable clears the flag after 300 ms, after which only
            // a quarter-screen drag keeps the panel open.
            swipeOpening = true;
            delayHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    swipeOpening = false;
                }
            }, 300);
        }
    }

    /**
     * Passes the swipe progress to the control center
     *
     * @param progress swipe progress
     */
    public final void setControlProgress(float progress) {
        // Passes the raw value on, so during a drag the control center can receive values above 1
        // or below 0.
        controlCenter.setTransitionProgress(progress);
    }

    /**
     * Moves the control or notice center along with the swipe,
     * for swipes from the top, bottom, left or right edge
     *
     * @param view  control or notice handle that is dragged
     * @param event current touch position
     */
    public final void onTouchMove(View view, MotionEvent event) {
        // distance is positive when the finger moves from the edge into the screen, whichever edge
        // it is. For an edgePosition outside 0 to 3 it stays 0.
        float distance = 0.0f;
        if (edgePosition == 0) {
            lastTouchPos = event.getRawY();
            distance = lastTouchPos - touchStart;
        } else if (edgePosition == 2) {
            lastTouchPos = event.getRawY();
            distance = touchStart - lastTouchPos;
        } else if (edgePosition == 1) {
            lastTouchPos = event.getRawX();
            distance = lastTouchPos - touchStart;
        } else if (edgePosition == 3) {
            lastTouchPos = event.getRawX();
            // For the right edge touchStart holds the negated start x, so this is startX minus
            // currentX. Starting at rawX 1000 and moving to 700 gives distance = 300, positive as the
            // handle is pulled inward.
            distance = -touchStart - lastTouchPos;
        }

        if (view == controlEdge && canDrag) {
            // screenHeight / 4 is an integer division, done first. On a 2400 px screen the
            // divisor is 600, so 300 px of travel gives 0.5 and 600 px gives 1.0. Larger swipes go
            // above 1 here; the value is clamped only in onTouchUp.
            swipeProgress = distance / (screenHeight / 4);
            setControlProgress(swipeProgress);
            // Once the finger passes 50 px, the center window grows to full screen so the panel
            // can be drawn and touched during the drag; isWindowVisible stops this from repeating
            // on later moves.
            if (distance > 50.0f && !isWindowVisible) {
                showCenterWindow();
            }
        } else if (view == noticeEdge) {
            if (edgePosition == 0) {
                // The offset starts at -translationBase and moves by the swipe distance. At distance =
                // 2400 on a 2400 px top edge it reaches 0.
                noticeOffset = -translationBase + (int) distance;
                noticeCenterView.setTranslationY(noticeOffset);
                noticeCenterView.setBackgroundTranslationY(-noticeOffset);
                // distance is a float, so this is a fraction of the screen: 600 px over 2400 gives 0.25.
                noticeCenterView.setBlurBackgroundOpen(distance / screenHeight);
            } else if (edgePosition == 2) {
                // For the bottom edge translationBase is negative, so the offset starts at
                // +screenHeight and falls: on a 2400 px screen a 600 px drag gives 1800, and a
                // 2400 px drag gives 0.
                noticeOffset = -translationBase - (int) distance;
                noticeCenterView.setTranslationY(noticeOffset);
                noticeCenterView.setBackgroundTranslationY(-noticeOffset);
                noticeCenterView.setBlurBackgroundOpen(distance / screenHeight);
            } else if (edgePosition == 1) {
                // Same as the top edge but along x: on a 1080 px portrait width the offset starts
                // at -1080 and reaches 0 after 1080 px of travel.
                noticeOffset = -translationBase + (int) distance;
                noticeCenterView.setTranslationX(noticeOffset);
                noticeCenterView.setBackgroundTranslationX(-noticeOffset);
                noticeCenterView.setBlurBackgroundOpen(distance / screenWidth);
            } else if (edgePosition == 3) {
                // For the right edge the offset starts at +screenWidth and falls as distance
                // grows, and the background gets the opposite translation as on the other edges.
                noticeOffset = -translationBase - (int) distance;
                noticeCenterView.setTranslationX(noticeOffset);
                noticeCenterView.setBackgroundTranslationX(-noticeOffset);
                noticeCenterView.setBlurBackgroundOpen(distance / screenWidth);
            }
            // Same 50 px threshold as for the control handle, so a tap without movement leaves the
            // window as a pass-through strip.
            if (distance > 50.0f && !isWindowVisible) {
                showCenterWindow();
            }
        }
    }

    /**
     * Finishes opening the control center with an animation from the current progress to 1
     * when the swipe went far enough, else hides it
     */
    public final void finishOpenAnimation() {
        // Any exception falls back to setWindowPassThrough, so a failed opening never leaves a
        // full-screen touchable window over the apps below.
        try {
            // Below 0.2 the swipe counts as cancelled: on a 2400 px screen the divisor is 600, so
            // 100 px of travel gives about 0.17 and closes.
            if (swipeProgress < 0.2f) {
                hideControlAndWindow();
                return;
            }

            // No update listener is attached, so the animated values are never read. The animator
            // acts as a 300 ms timer whose start and end callbacks do the work.
            ValueAnimator valueAnimator = ValueAnimator.ofFloat(swipeProgress, 1.0f);
            valueAnimator.setDuration(300L);
            valueAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {
                    // Shows the panel at the released progress unless expandControlCenter already
                    // did so during this gesture.
                    if (!isOpening) {
                        isOpening = true;
                        controlCenter.showWithProgress(swipeProgress);
                    }
                    expandControlCenter();
                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    // View.isShown is true only while the view and all its ancestors are visible
                    // and attached, so a panel hidden meanwhile makes the window pass touches
                    // through instead of staying full screen.
                    controlCenter.resetControls();
                    if (controlCenter.isShown()) {
                        showCenterWindow();
                    } else {
                        setWindowPassThrough();
                    }
                }

                @Override
                public void onAnimationCancel(Animator animator) {
                    // A cancelled animation also returns the window to the pass-through strip.
                    setWindowPassThrough();
                }

                @Override
                public void onAnimationRepeat(Animator animator) {
                }
            });
            valueAnimator.start();
        } catch (Exception e) {
            e.printStackTrace();
            setWindowPassThrough();
        }
    }

    /**
     * Snaps the notice center open or closed when the swipe ends
     */
    public final void settleNoticePosition() {
        // For the top and left edges offsets rise from -translationBase toward 0. A flick needs
        // swipeOpening still set and more than 50 px of travel. Otherwise the panel stays open
        // only past -3 * translationBase / 4, which is integer math with the multiply first: 2400
        // gives -1800, so 600 px or a quarter of the screen.
        if (edgePosition == 0 || edgePosition == 1) {
            if (swipeOpening && noticeOffset > -translationBase + 50) {
                swipeOpening = true;
            } else {
                swipeOpening = false;
            }
            if (noticeOffset > (-3 * translationBase / 4)) {
                swipeOpening = true;
            }
        } else if (edgePosition == 2 || edgePosition == 3) {
            // For the bottom and right edges translationBase is negative and offsets fall toward
            // 0. With 2400 the start is 2400, a flick needs an offset below 2350, and the quarter
            // threshold is 1800.
            if (swipeOpening && noticeOffset < -translationBase - 50) {
                swipeOpening = true;
            } else {
                swipeOpening = false;
            }
            if (noticeOffset < (-3 * translationBase / 4)) {
                swipeOpening = true;
            }
        }
        // Opening runs the snap animation on the axis of the swipe and closing runs the slide
        // animation chosen per edge; both start from the current offset so the panel continues
        // from where the finger left it.
        if (swipeOpening) {
            if (edgePosition == 0 || edgePosition == 2) {
                noticeCenterView.animateSnapBackY(noticeOffset);
            } else if (edgePosition == 1 || edgePosition == 3) {
                noticeCenterView.animateSnapBackX(noticeOffset);
            }
        } else {
            if (edgePosition == 0) {
                noticeCenterView.animateSlideUp(noticeOffset);
            } else if (edgePosition == 2) {
                noticeCenterView.animateSlideDown(noticeOffset);
            } else if (edgePosition == 1) {
                noticeCenterView.animateSlideLeft(noticeOffset);
            } else if (edgePosition == 3) {
                noticeCenterView.animateSlideRight(noticeOffset);
            }
        }
        noticeCenterView.setBlurBackgroundOpen(noticeOffset);
    }

    public final void onTouchUp(View view) {
        // Progress is clamped to 1 because finishOpenAnimation animates from swipeProgress to 1,
        // and a value such as 1.5 would start above the end. Clearing canDrag stops further moves
        // from driving the panel, and the return keeps this gesture from reaching the notice
        // branch.
        if (view == controlEdge && canDrag) {
            if (swipeProgress > 1.0f) {
                swipeProgress = 1.0f;
            }
            canDrag = false;
            finishOpenAnimation();
            return;
        }
        if (view == noticeEdge) {
            settleNoticePosition();
        }
    }

    /**
     * getParent is null only while the view is detached from any window. The guard avoids adding
     * it twice, and a failure is logged and leaves it detached for the next call to retry.
     */
    public void addControlEdgeView() {
        if (controlEdgeView.getParent() == null) {
            try {
                windowManager.addView(controlEdgeView, controlEdgeParams);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void addNoticeEdgeView() {
        if (noticeEdgeView.getParent() == null) {
            try {
                windowManager.addView(noticeEdgeView, noticeEdgeParams);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same guard for the center window; it uses whatever size and flags controlCenterWindowParams
     * holds at the time of the call.
     */
    public void addCenterView() {
        if (controlCenterView.getParent() == null) {
            try {
                windowManager.addView(controlCenterView, controlCenterWindowParams);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Places both handles along the top edge. useSaved reads stored x values, falling back to
     * control at displayWidth - edgeWidth and notice at 0; resetPosition uses those defaults
     * directly; otherwise the current params are kept. With 1080 and 540 the defaults are 540 and
     * 0, so the two handles cover the full width side by side. The chosen positions are stored
     * with y 0 even for a disabled handle.
     */
    public final void layoutEdgeAtTop(boolean useSaved, boolean resetPosition) {
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            controlCenterWindowParams = setLayoutSize(controlCenterWindowParams, screenWidth, contentHeight);
            windowManager.updateViewLayout(controlCenterView, controlCenterWindowParams);
            int controlX;
            int noticeX;
            if (useSaved) {
                controlX = settings.getInt("control_x", displayWidth - edgeWidth);
                noticeX = settings.getInt("notice_x", 0);
            } else if (resetPosition) {
                controlX = displayWidth - edgeWidth;
                noticeX = 0;
            } else {
                controlX = controlEdgeParams.x;
                noticeX = noticeEdgeParams.x;
            }
            settings.putInt("notice_x", noticeX);
            settings.putInt("notice_y", 0);
            settings.putInt("control_x", controlX);
            settings.putInt("control_y", 0);
            if (settings.getBoolean("enable_control", true)) {
                controlEdgeParams.gravity = Gravity.TOP | Gravity.LEFT;
                // Each handle is edgeWidth long and 1.3 times edgeSize thick, truncated to an int:
                // 48 gives 62.
                controlEdgeParams = setLayoutSize(controlEdgeParams, edgeWidth, (int) (edgeSize * 1.3));
                controlEdgeParams.x = controlX;
                controlEdgeParams.y = 0;
                setNoFocusFlags(controlEdgeParams);
                windowManager.updateViewLayout(controlEdgeView, controlEdgeParams);
                // Gets the edge code, its own and the other handle's views and params, and two
                // sizes; passing both handles matches onSnap, which reports positions for both.
                controlEdge.setup(0, controlEdgeView, controlEdgeParams, noticeEdgeView, noticeEdgeParams, displayWidth, edgeWidth);
                controlEdge.setColor(controlEdgeColor);
            }
            if (settings.getBoolean("enable_notice", true)) {
                noticeEdgeParams.gravity = Gravity.TOP | Gravity.LEFT;
                noticeEdgeParams = setLayoutSize(noticeEdgeParams, edgeWidth, (int) (edgeSize * 1.3));
                noticeEdgeParams.x = noticeX;
                noticeEdgeParams.y = 0;
                setNoFocusFlags(noticeEdgeParams);
                windowManager.updateViewLayout(noticeEdgeView, noticeEdgeParams);
                noticeEdge.setup(0, noticeEdgeView, noticeEdgeParams, controlEdgeView, controlEdgeParams, displayWidth, edgeWidth);
                noticeEdge.setColor(noticeEdgeColor);
            }
            return;
        }
        // In landscape the center window is screenHeight wide, and the control handle goes to x =
        // screenHeight / 2. Gravity, flags and the notice handle's x keep their earlier values,
        // and nothing is stored.
        controlCenterWindowParams = setLayoutSize(controlCenterWindowParams, screenHeight, contentHeight);
        windowManager.updateViewLayout(controlCenterView, controlCenterWindowParams);
        if (settings.getBoolean("enable_control", true)) {
            controlEdgeParams = setLayoutSize(controlEdgeParams, edgeWidth, (int) (edgeSize * 1.3));
            controlEdgeParams.x = screenHeight / 2;
            controlEdgeParams.y = 0;
            windowManager.updateViewLayout(controlEdgeView, controlEdgeParams);
            controlEdge.setup(0, controlEdgeView, controlEdgeParams, noticeEdgeView, noticeEdgeParams, contentHeight, screenHeight / 2);
            controlEdge.setColor(controlEdgeColor);
        }
        if (settings.getBoolean("enable_notice", true)) {
            noticeEdgeParams = setLayoutSize(noticeEdgeParams, edgeWidth, (int) (edgeSize * 1.3));
            windowManager.updateViewLayout(noticeEdgeView, noticeEdgeParams);
            noticeEdge.setup(0, noticeEdgeView, noticeEdgeParams, controlEdgeView, controlEdgeParams, contentHeight, screenHeight / 2);
            noticeEdge.setColor(noticeEdgeColor);
        }
    }

    /**
     * Same scheme along the left edge, with the handles edgeSize wide and edgeWidth tall.
     * safeInset is the screen height minus the navigation bar, so the default control y puts the
     * handle's lower end just above that bar: 2400 - 144 - 540 = 1716.
     */
    public final void layoutEdgeAtLeft(boolean useSaved, boolean resetPosition) {
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            controlCenterWindowParams = setLayoutSize(controlCenterWindowParams, screenWidth, contentHeight);
            windowManager.updateViewLayout(controlCenterView, controlCenterWindowParams);
            int safeInset = screenHeight - AppIconLoader.getNavigationBarHeight(this);
            int controlY;
            int noticeY;
            if (useSaved) {
                controlY = settings.getInt("control_y", safeInset - edgeWidth);
                noticeY = settings.getInt("notice_y", 0);
            } else if (resetPosition) {
                controlY = safeInset - edgeWidth;
                noticeY = 0;
            } else {
                controlY = controlEdgeParams.y;
                noticeY = noticeEdgeParams.y;
            }
            settings.putInt("notice_x", 0);
            settings.putInt("notice_y", noticeY);
            settings.putInt("control_x", 0);
            settings.putInt("control_y", controlY);
            if (settings.getBoolean("enable_control", true)) {
                controlEdgeParams.gravity = Gravity.TOP | Gravity.LEFT;
                controlEdgeParams = setLayoutSize(controlEdgeParams, edgeSize, edgeWidth);
                controlEdgeParams.x = 0;
                controlEdgeParams.y = controlY;
                windowManager.updateViewLayout(controlEdgeView, controlEdgeParams);
                controlEdge.setup(1, controlEdgeView, controlEdgeParams, noticeEdgeView, noticeEdgeParams, safeInset, edgeWidth);
                controlEdge.setColor(controlEdgeColor);
            }
            if (settings.getBoolean("enable_notice", true)) {
                noticeEdgeParams.gravity = Gravity.TOP | Gravity.LEFT;
                noticeEdgeParams = setLayoutSize(noticeEdgeParams, edgeSize, edgeWidth);
                noticeEdgeParams.x = 0;
                noticeEdgeParams.y = noticeY;
                windowManager.updateViewLayout(noticeEdgeView, noticeEdgeParams);
                noticeEdge.setup(1, noticeEdgeView, noticeEdgeParams, controlEdgeView, controlEdgeParams, safeInset, edgeWidth);
                noticeEdge.setColor(noticeEdgeColor);
            }
            return;
        }
        // In landscape only the control handle moves, to y = screenWidth / 2. The notice handle
        // keeps its position and neither one is stored.
        controlCenterWindowParams = setLayoutSize(controlCenterWindowParams, screenHeight, contentHeight);
        windowManager.updateViewLayout(controlCenterView, controlCenterWindowParams);
        if (settings.getBoolean("enable_control", true)) {
            controlEdgeParams = setLayoutSize(controlEdgeParams, edgeSize, edgeWidth);
            controlEdgeParams.y = screenWidth / 2;
            windowManager.updateViewLayout(controlEdgeView, controlEdgeParams);
            controlEdge.setup(1, controlEdgeView, controlEdgeParams, noticeEdgeView, noticeEdgeParams, displayWidth, screenWidth / 2);
            controlEdge.setColor(controlEdgeColor);
        }
        if (settings.getBoolean("enable_notice", true)) {
            noticeEdgeParams = setLayoutSize(noticeEdgeParams, edgeSize, edgeWidth);
            windowManager.updateViewLayout(noticeEdgeView, noticeEdgeParams);
            noticeEdge.setup(1, noticeEdgeView, noticeEdgeParams, controlEdgeView, controlEdgeParams, displayWidth, screenWidth);
            noticeEdge.setColor(noticeEdgeColor);
        }
    }

    /**
     * Right-edge version of layoutEdgeAtLeft. With Gravity.RIGHT the window manager measures x
     * from the right edge, so x 0 sits flush against it.
     */
    public final void layoutEdgeAtRight(boolean useSaved, boolean resetPosition) {
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            controlCenterWindowParams = setLayoutSize(controlCenterWindowParams, screenWidth, contentHeight);
            windowManager.updateViewLayout(controlCenterView, controlCenterWindowParams);
            int safeInset = screenHeight - AppIconLoader.getNavigationBarHeight(this);
            int controlY;
            int noticeY;
            if (useSaved) {
                controlY = settings.getInt("control_y", safeInset - edgeWidth);
                noticeY = settings.getInt("notice_y", 0);
            } else if (resetPosition) {
                controlY = safeInset - edgeWidth;
                noticeY = 0;
            } else {
                controlY = controlEdgeParams.y;
                noticeY = noticeEdgeParams.y;
            }
            settings.putInt("notice_x", 0);
            settings.putInt("notice_y", noticeY);
            settings.putInt("control_x", 0);
            settings.putInt("control_y", controlY);
            if (settings.getBoolean("enable_control", true)) {
                controlEdgeParams.gravity = Gravity.TOP | Gravity.RIGHT;
                controlEdgeParams = setLayoutSize(controlEdgeParams, edgeSize, edgeWidth);
                controlEdgeParams.x = 0;
                controlEdgeParams.y = controlY;
                windowManager.updateViewLayout(controlEdgeView, controlEdgeParams);
                controlEdge.setup(3, controlEdgeView, controlEdgeParams, noticeEdgeView, noticeEdgeParams, safeInset, edgeWidth);
                controlEdge.setColor(controlEdgeColor);
            }
            if (settings.getBoolean("enable_notice", true)) {
                noticeEdgeParams.gravity = Gravity.TOP | Gravity.RIGHT;
                noticeEdgeParams = setLayoutSize(noticeEdgeParams, edgeSize, edgeWidth);
                noticeEdgeParams.x = 0;
                noticeEdgeParams.y = noticeY;
                windowManager.updateViewLayout(noticeEdgeView, noticeEdgeParams);
                noticeEdge.setup(3, noticeEdgeView, noticeEdgeParams, controlEdgeView, controlEdgeParams, safeInset, edgeWidth);
                noticeEdge.setColor(noticeEdgeColor);
            }
            return;
        }
        controlCenterWindowParams = setLayoutSize(controlCenterWindowParams, screenHeight, contentHeight);
        windowManager.updateViewLayout(controlCenterView, controlCenterWindowParams);
        if (settings.getBoolean("enable_control", true)) {
            // In landscape the control handle is screenWidth / 2 long instead of edgeWidth and is
            // placed at y = screenWidth / 2.
            controlEdgeParams = setLayoutSize(controlEdgeParams, edgeSize, screenWidth / 2);
            controlEdgeParams.y = screenWidth / 2;
            windowManager.updateViewLayout(controlEdgeView, controlEdgeParams);
            controlEdge.setup(3, controlEdgeView, controlEdgeParams, noticeEdgeView, noticeEdgeParams, contentHeight, screenWidth / 2);
            controlEdge.setColor(controlEdgeColor);
        }
        if (settings.getBoolean("enable_notice", true)) {
            noticeEdgeParams = setLayoutSize(noticeEdgeParams, edgeSize, edgeWidth);
            windowManager.updateViewLayout(noticeEdgeView, noticeEdgeParams);
            noticeEdge.setup(3, noticeEdgeView, noticeEdgeParams, controlEdgeView, controlEdgeParams, contentHeight, screenWidth);
            noticeEdge.setColor(noticeEdgeColor);
        }
    }

    /**
     * TYPE_ACCESSIBILITY_OVERLAY lets an accessibility service add windows without the
     * draw-over-apps permission. FLAG_NOT_FOCUSABLE leaves input focus with the app underneath,
     * and the wrap-content size holds only until a layout method sets real sizes.
     */
    public final void createEdgeParams() {
        controlEdgeParams = new android.view.WindowManager.LayoutParams();
        controlEdgeParams.type = WindowManager.LayoutParams.TYPE_ACCESSIBILITY_OVERLAY;
        controlEdgeParams.format = PixelFormat.TRANSPARENT;
        controlEdgeParams.flags = WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        controlEdgeParams = setLayoutSize(controlEdgeParams, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        noticeEdgeParams = new android.view.WindowManager.LayoutParams();
        noticeEdgeParams.type = WindowManager.LayoutParams.TYPE_ACCESSIBILITY_OVERLAY;
        noticeEdgeParams.format = PixelFormat.TRANSPARENT;
        noticeEdgeParams.flags = WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        noticeEdgeParams = setLayoutSize(noticeEdgeParams, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Starts the center window as a top strip contentHeight tall that lets touches through, so
     * contentHeight must already be set by initService, as the order in onCreate ensures.
     */
    public final void createControlParams() {
        controlCenterWindowParams = new android.view.WindowManager.LayoutParams();
        controlCenterWindowParams.type = WindowManager.LayoutParams.TYPE_ACCESSIBILITY_OVERLAY;
        controlCenterWindowParams.format = PixelFormat.TRANSPARENT;
        controlCenterWindowParams.gravity = Gravity.TOP;
        controlCenterWindowParams = setLayoutSize(controlCenterWindowParams, WindowManager.LayoutParams.MATCH_PARENT, contentHeight);
        controlCenterWindowParams.flags = WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
    }

    /**
     * Lays out both edge handles for the current edge position
     *
     * @param useSaved take the handle positions from the stored settings
     */
    public final void applyEdgeLayout(boolean useSaved) {
        if (edgePosition == 0) {
            layoutEdgeAtTop(useSaved, true);
        } else if (edgePosition == 1) {
            layoutEdgeAtLeft(useSaved, true);
        } else if (edgePosition == 2) {
            layoutEdgeAtBottom(useSaved, true);
        } else if (edgePosition == 3) {
            layoutEdgeAtRight(useSaved, true);
        }
    }

    @Override
    @SuppressLint("WrongConstant")
    public void onAccessibilityEvent(AccessibilityEvent event) {
        // Window tracking works only on SDK M and below and needs both a package and a class name.
        // All overlays are removed while the system settings app is in front and rebuilt through
        // initViews once another package takes its place.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M && event.getEventType() == AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED &&
                event.getPackageName() != null && event.getClassName() != null) {
            currentPackage = event.getPackageName().toString();
            if (currentPackage.equals("com.android.settings")) {
                if (!inSettingsApp) {
                    inSettingsApp = true;
                    removeControlEdgeView();
                    removeNoticeEdgeView();
                    removeCenterView();
                }
            } else if (inSettingsApp) {
                inSettingsApp = false;
                initViews();
            }
        }
    }

    @Override
    public void onInterrupt() {
    }

    /**
     * Reads the real display size, removes every window and rebuilds through initViews.
     * orientation is set before initViews so that bindViews and the layout methods size everything
     * for the new orientation. A 1080x2400 device turned to landscape reports 2400x1080, which
     * gives screenHeight 2400, screenWidth 1080 and displayWidth 2400.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Point realSize = new Point();
        ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay().getRealSize(realSize);
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            screenHeight = realSize.y;
            screenWidth = realSize.x;
            displayWidth = screenWidth;
        } else {
            screenHeight = realSize.x;
            screenWidth = realSize.y;
            displayWidth = screenHeight;
        }
        if (settings.getBoolean("enable_control", true)) {
            removeControlEdgeView();
        }
        if (settings.getBoolean("enable_notice", true)) {
            removeNoticeEdgeView();
        }
        removeCenterView();
        orientation = newConfig.orientation;
        initViews();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        initService();
        createControlParams();
        createEdgeParams();
        bindViews();
        loadBackground();
        ServiceHub.getInstance().register(this);
    }

    /**
     * change_type 0 sets a new edge and lays the handles out at their default positions, 1 changes
     * the handle length, and 2 and 3 set the control and notice colors; a missing extra reads as
     * -1 and changes nothing.
     */
    public class SettingChangeReceiver extends BroadcastReceiver {
        public SettingChangeReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                int changeType = intent.getIntExtra("change_type", -1);
                if (changeType == 0) {
                    edgePosition = intent.getIntExtra("edge_position", 0);
                    ICenterService.this.reapplyEdgeLayout();
                } else if (changeType == 1) {
                    // Keeps the current length when the broadcast carries no edge_size.
                    edgeWidth = intent.getIntExtra("edge_size", edgeWidth);
                    layoutByEdgePosition();
                } else if (changeType == 2) {
                    controlEdgeColor = intent.getIntExtra("edge_color", 0);
                    controlEdge.setColor(controlEdgeColor);
                } else if (changeType == 3) {
                    noticeEdgeColor = intent.getIntExtra("edge_color", 0);
                    noticeEdge.setColor(noticeEdgeColor);
                }
            }
        }
    }

    /**
     * Lays out the handles at their default positions for the current edge, like
     * layoutByEdgePosition.
     */
    public final void reapplyEdgeLayout() {
        applyEdgeLayout(false);
    }

    /**
     * Bottom-edge version of layoutEdgeAtTop. Gravity.BOTTOM makes y 0 sit flush with the bottom,
     * and in portrait the handles are edgeSize thick without the 1.3 factor.
     */
    public final void layoutEdgeAtBottom(boolean useSaved, boolean resetPosition) {
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            controlCenterWindowParams = setLayoutSize(controlCenterWindowParams, screenWidth, contentHeight);
            windowManager.updateViewLayout(controlCenterView, controlCenterWindowParams);
            int controlX;
            int noticeX;
            if (useSaved) {
                controlX = settings.getInt("control_x", displayWidth - edgeWidth);
                noticeX = settings.getInt("notice_x", 0);
            } else if (resetPosition) {
                controlX = displayWidth - edgeWidth;
                noticeX = 0;
            } else {
                controlX = controlEdgeParams.x;
                noticeX = noticeEdgeParams.x;
            }
            settings.putInt("notice_x", noticeX);
            settings.putInt("notice_y", 0);
            settings.putInt("control_x", controlX);
            settings.putInt("control_y", 0);
            if (settings.getBoolean("enable_control", true)) {
                controlEdgeParams.gravity = Gravity.BOTTOM | Gravity.LEFT;
                controlEdgeParams = setLayoutSize(controlEdgeParams, edgeWidth, edgeSize);
                controlEdgeParams.x = controlX;
                controlEdgeParams.y = 0;
                windowManager.updateViewLayout(controlEdgeView, controlEdgeParams);
                controlEdge.setup(2, controlEdgeView, controlEdgeParams, noticeEdgeView, noticeEdgeParams, displayWidth, edgeWidth);
                controlEdge.setColor(controlEdgeColor);
            }
            if (settings.getBoolean("enable_notice", true)) {
                noticeEdgeParams.gravity = Gravity.BOTTOM | Gravity.LEFT;
                noticeEdgeParams = setLayoutSize(noticeEdgeParams, edgeWidth, edgeSize);
                noticeEdgeParams.x = noticeX;
                noticeEdgeParams.y = 0;
                windowManager.updateViewLayout(noticeEdgeView, noticeEdgeParams);
                noticeEdge.setup(2, noticeEdgeView, noticeEdgeParams, controlEdgeView, controlEdgeParams, displayWidth, edgeWidth);
                noticeEdge.setColor(noticeEdgeColor);
            }
            return;
        }
        // In landscape only the control handle moves, to x = screenHeight / 2. The notice handle
        // keeps its place and nothing is stored.
        controlCenterWindowParams = setLayoutSize(controlCenterWindowParams, screenHeight, contentHeight);
        windowManager.updateViewLayout(controlCenterView, controlCenterWindowParams);
        if (settings.getBoolean("enable_control", true)) {
            controlEdgeParams = setLayoutSize(controlEdgeParams, edgeWidth, (int) (edgeSize * 1.3));
            controlEdgeParams.x = screenHeight / 2;
            windowManager.updateViewLayout(controlEdgeView, controlEdgeParams);
            controlEdge.setup(2, controlEdgeView, controlEdgeParams, noticeEdgeView, noticeEdgeParams, contentHeight, screenHeight / 2);
            controlEdge.setColor(controlEdgeColor);
        }
        if (settings.getBoolean("enable_notice", true)) {
            noticeEdgeParams = setLayoutSize(noticeEdgeParams, edgeWidth, (int) (edgeSize * 1.3));
            windowManager.updateViewLayout(noticeEdgeView, noticeEdgeParams);
            noticeEdge.setup(2, noticeEdgeView, noticeEdgeParams, controlEdgeView, controlEdgeParams, contentHeight, screenHeight);
            noticeEdge.setColor(noticeEdgeColor);
        }
    }

    /**
     * Replaces every flag rather than adding to them. Among the layout methods shown, only
     * layoutEdgeAtTop calls it.
     */
    public final void setNoFocusFlags(WindowManager.LayoutParams layoutParams) {
        layoutParams.flags = WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
    }

    /**
     * Always lays out with the default positions, ignoring both the stored and the current ones.
     */
    public final void layoutByEdgePosition() {
        if (edgePosition == 0) {
            layoutEdgeAtTop(false, true);
        } else if (edgePosition == 1) {
            layoutEdgeAtLeft(false, true);
        } else if (edgePosition == 2) {
            layoutEdgeAtBottom(false, true);
        } else if (edgePosition == 3) {
            layoutEdgeAtRight(false, true);
        }
    }

    /**
     * Re-arms dragging, starts the background fade, and shrinks the window 300 ms later so the
     * fade is seen before the panel is hidden.
     */
    public final void restoreControlCenter() {
        canDrag = true;
        controlCenter.fadeOutBackground(swipeProgress);
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                hideControlAndWindow();
            }
        }, 300L);
    }

    @Override
    public void onDestroy() {
        instance = null;
        controlCenter.release();
        noticeCenterView.release();
        if (settingReceiver != null) {
            unregisterReceiver(settingReceiver);
        }
        removeCenterView();
        if (settings.getBoolean("enable_notice", true)) {
            removeNoticeEdgeView();
        }
        if (settings.getBoolean("enable_control", true)) {
            removeControlEdgeView();
        }
    }

    @Override
    public void onServiceConnected() {
        super.onServiceConnected();
        if (settings.getBoolean("enable_notice", true) && noticeEdgeView != null && windowManager != null && noticeEdgeView.getParent() == null) {
            addNoticeEdgeView();
        }
        if (settings.getBoolean("enable_control", true) && controlEdgeView != null && windowManager != null && controlEdgeView.getParent() == null) {
            addControlEdgeView();
        }
        if (controlCenterView != null && windowManager != null && controlCenterView.getParent() == null) {
            controlCenterWindowParams.height = screenHeight;
            addCenterView();
        }
        controlEdgeColor = settings.getInt("color_with_alpha_edge_control_selected", Color.GRAY);
        noticeEdgeColor = settings.getInt("color_with_alpha_edge_notice_selected", Color.GRAY);
        applyEdgeLayout(true);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    public void setProjectionIntent(Intent data) {
        screenCaptureIntent = data;
    }

    /**
     * Must run first in onCreate because every later step reads the fields set here. From Tiramisu
     * on, a receiver registered at runtime must declare whether it is exported, and
     * RECEIVER_NOT_EXPORTED keeps broadcasts from other apps out.
     */
    public final void initService() {
        instance = this;
        mainHandler = new Handler();
        delayHandler = new Handler();
        settings = new AppPreferences(this);
        edgePosition = settings.getInt("edge_position", 0);
        settingReceiver = new SettingChangeReceiver();
        receiverFilter = new IntentFilter("broadcast_change_setting_edge");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(settingReceiver, receiverFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(settingReceiver, receiverFilter);
        }
        displayWidth = getResources().getDisplayMetrics().widthPixels;
        contentHeight = AppIconLoader.getStatusBarHeight(this);
        Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        Point point = new Point();
        display.getRealSize(point);
        screenHeight = point.y;
        screenWidth = point.x;
        // Integer math with the multiply first: a 72 px status bar gives 144 / 3 = 48.
        edgeSize = contentHeight * 2 / 3;
        edgeWidth = settings.getInt("edge_width", displayWidth / 2);
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        // If inflation fails the error is only logged, and the view fields stay as they were.
        if (inflater != null) {
            try {
                controlCenterView = inflater.inflate(R.layout.control_center, null);
                controlEdgeView = inflater.inflate(R.layout.layout_touch_show, null);
                noticeEdgeView = inflater.inflate(R.layout.layout_touch_show, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Picks one bundled background by its stored index into the asset list; the index must be
     * inside that list, or List.get throws.
     */
    public void loadBackground() {
        int selected = settings.getInt("background_default_index", 0);
        List<String> list = AppIconLoader.listAssets(this, "background");  // asset file names in the folder
        String path = "background/" + list.get(selected);

        // Goes through the static instance, which initService has already set to this service.
        getInstance().backgroundBitmap = AppIconLoader.loadAssetBitmap(this, path);
        applyBackgroundBitmap(getInstance().backgroundBitmap);
    }

    /**
     * Removal is guarded by getParent so that calling it for a window that is not attached does
     * nothing.
     */
    public void removeControlEdgeView() {
        if (controlEdgeView.getParent() != null) {
            windowManager.removeView(controlEdgeView);
        }
    }

    public void removeNoticeEdgeView() {
        if (noticeEdgeView.getParent() != null) {
            windowManager.removeView(noticeEdgeView);
        }
    }

    public void removeCenterView() {
        if (controlCenterView.getParent() != null) {
            windowManager.removeView(controlCenterView);
        }
    }

    /**
     * Re-adds the control handle and lays out both handles keeping their current params, because
     * useSaved and resetPosition are both false.
     */
    public void showControlEdge() {
        if (controlEdgeView != null && windowManager != null) {
            addControlEdgeView();
            if (edgePosition == 0) {
                layoutEdgeAtTop(false, false);
            } else if (edgePosition == 1) {
                layoutEdgeAtLeft(false, false);
            } else if (edgePosition == 2) {
                layoutEdgeAtBottom(false, false);
            } else if (edgePosition == 3) {
                layoutEdgeAtRight(false, false);
            }
        }
    }

    /**
     * Same as showControlEdge for the notice handle. Both handles are laid out again because the
     * layout methods always place the pair together.
     */
    public void showNoticeEdge() {
        if (noticeEdgeView != null && windowManager != null) {
            addNoticeEdgeView();
            if (edgePosition == 0) {
                layoutEdgeAtTop(false, false);
            } else if (edgePosition == 1) {
                layoutEdgeAtLeft(false, false);
            } else if (edgePosition == 2) {
                layoutEdgeAtBottom(false, false);
            } else if (edgePosition == 3) {
                layoutEdgeAtRight(false, false);
            }
        }
    }

    public void initViews() {
        // Each call inflates new views and drops the old ones. bindViews must run afterwards so
        // the fields and the touch listener refer to the new views, which then get the loaded
        // background.
        controlCenterView = inflater.inflate(R.layout.control_center, null);
        controlEdgeView = inflater.inflate(R.layout.layout_touch_show, null);
        noticeEdgeView = inflater.inflate(R.layout.layout_touch_show, null);
        // Flags go back to the non-touchable strip so the new center window starts out passing
        // touches through; each window is added with the size its params last held, and the layout
        // at the end then places the handles at their defaults.
        contentHeight = AppIconLoader.getStatusBarHeight(AppInstance.getAppContext());
        controlCenterWindowParams.flags = WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        if (settings.getBoolean("enable_control", true)) {
            addControlEdgeView();
        }
        if (settings.getBoolean("enable_notice", true)) {
            addNoticeEdgeView();
        }
        addCenterView();
        bindViews();
        applyBackgroundBitmap(backgroundBitmap);
        if (edgePosition == 0) {
            layoutEdgeAtTop(false, true);
        } else if (edgePosition == 1) {
            layoutEdgeAtLeft(false, true);
        } else if (edgePosition == 3) {
            layoutEdgeAtRight(false, true);
        } else if (edgePosition == 2) {
            layoutEdgeAtBottom(false, true);
        }
    }

    /**
     * Removes the current windows before initViews inflates replacements; otherwise the old views
     * would stay attached with no field left pointing at them.
     */
    public void reloadViews() {
        if (settings.getBoolean("enable_control", true)) {
            removeControlEdgeView();
        }
        if (settings.getBoolean("enable_notice", true)) {
            removeNoticeEdgeView();
        }
        removeCenterView();
        initViews();
    }

    /**
     * One try covers every step, so an exception part way stops the rest and leaves the later
     * fields pointing at the previous views. Both panels are sized to the full screen and are
     * found inside the single center window.
     */
    public final void bindViews() {
        try {
            controlCenter = controlCenterView.findViewById(R.id.control_center);
            controlCenterParams = (RelativeLayout.LayoutParams) controlCenter.getLayoutParams();
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                controlCenterParams.width = getResources().getDisplayMetrics().widthPixels;
            } else {
                controlCenterParams.width = screenHeight;
            }
            controlCenterParams.height = screenHeight;
            controlCenter.setLayoutParams(controlCenterParams);
            controlCenter.setOnCloseControlCenterListener(controlCenterListener);

            noticeCenterView = controlCenterView.findViewById(R.id.notice_center);
            noticeCenterView.setCallBackShowNavigation(new NavigationListener() {
            });
            noticeCenterParams = (RelativeLayout.LayoutParams) noticeCenterView.getLayoutParams();
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                noticeCenterParams.width = getResources().getDisplayMetrics().widthPixels;
            } else {
                noticeCenterParams.width = screenHeight; // height = width as device turned landscape
            }
            noticeCenterParams.height = screenHeight;
            noticeCenterView.setLayoutParams(noticeCenterParams);
            noticeCenterView.setOnCloseNoticeCenterListener(noticeCloseListener);
            // The notice center starts moved up by its own height, outside the top of the screen,
            // until onTouchDown places it for the current edge.
            noticeCenterView.setTranslationY(-noticeCenterParams.height);

            controlEdge = controlEdgeView.findViewById(R.id.touchImageView);
            // Both handles share one listener, which tells them apart by comparing the view with
            // these two fields.
            controlEdge.setOnTouchImageViewListener(edgeTouchListener);
            controlEdge.setWindowManager(windowManager);

            noticeEdge = noticeEdgeView.findViewById(R.id.touchImageView);
            noticeEdge.setOnTouchImageViewListener(edgeTouchListener);
            noticeEdge.setWindowManager(windowManager);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Closing the control center and opening settings from it both go through
     * restoreControlCenter.
     */
    public IControlCenterView.ControlCenterCloseListener controlCenterListener = new IControlCenterView.ControlCenterCloseListener() {
        @Override
        public void onClose() {
            restoreControlCenter();
        }

        @Override
        public void onOpenSettings() {
            restoreControlCenter();
        }
    };

    /**
     * Closing the notice center only shrinks the window when it is currently full screen.
     */
    public NoticeCenterView.OnCloseNoticeCenterListener noticeCloseListener = new NoticeCenterView.OnCloseNoticeCenterListener() {
        @Override
        public void onClose() {
            hideWindowIfVisible();
        }
    };

    /**
     * Sets the size on the given object and returns that same object, so callers may reassign the
     * field without changing which instance it holds.
     */
    public final android.view.WindowManager.LayoutParams setLayoutSize(android.view.WindowManager.LayoutParams params, int width, int height) {
        params.width = width;
        params.height = height;
        return params;
    }

    public Intent getScreenCaptureIntent() {
        return screenCaptureIntent;
    }

    public final void hideWindowIfVisible() {
        if (isWindowVisible) {
            setWindowPassThrough();
        }
    }

    /**
     * At progress 0.2 or more the panel opens once and dragging stops. Below 0.2 the opening flag
     * is cleared and a full-screen window goes back to the pass-through strip.
     */
    public final void expandControlCenter() {
        if (swipeProgress >= 0.2f && !isOpening) {
            isOpening = true;
            controlCenter.showWithProgress(swipeProgress);
            canDrag = false;
            if (!isWindowVisible) {
                showCenterWindow();
            }
        } else if (swipeProgress < 0.2f) {
            isOpening = false;
            if (isWindowVisible) {
                setWindowPassThrough();
            }
        }
    }

    /**
     * The window shrinks at once. The GONE change is posted through a new Handler on the calling
     * thread's looper, so it runs after the current message.
     */
    public void hideControlAndWindow() {
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                controlCenter.setVisibility(View.GONE);
            }
        });
        setWindowPassThrough();
    }

    public void resetControlCenter() {
        controlCenter.collapseAllExpanded();
        if (isWindowVisible) {
            setWindowPassThrough();
        }
    }

    /**
     * Shrinks the center window to the status bar strip, then sets FLAG_NOT_TOUCHABLE again so
     * touches reach the apps below. The second update is needed because the flags change after the
     * first one, and isWindowVisible is cleared only if nothing threw.
     */
    public final void setWindowPassThrough() {
        try {
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                controlCenterWindowParams = setLayoutSize(controlCenterWindowParams, WindowManager.LayoutParams.MATCH_PARENT, contentHeight);
            } else {
                controlCenterWindowParams = setLayoutSize(controlCenterWindowParams, screenHeight, contentHeight);
            }
            windowManager.updateViewLayout(controlCenterView, controlCenterWindowParams);
            controlCenterView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            controlCenterView.requestLayout();
            controlCenterWindowParams.flags = WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
            if (controlCenterView.getParent() != null) {
                windowManager.updateViewLayout(controlCenterView, controlCenterWindowParams);
            }
            isWindowVisible = false;
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Grows the window to a full screen length: screenHeight in portrait and screenWidth in
     * landscape, which after onConfigurationChanged is the short side. The flags drop
     * NOT_TOUCHABLE and NOT_FOCUSABLE so the window takes touches, and the immersive UI flags hide
     * the status and navigation bars while the panel is open.
     */
    public final void showCenterWindow() {
        try {
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                controlCenterWindowParams = setLayoutSize(controlCenterWindowParams, WindowManager.LayoutParams.MATCH_PARENT, screenHeight);
            } else {
                controlCenterWindowParams = setLayoutSize(controlCenterWindowParams, WindowManager.LayoutParams.MATCH_PARENT, screenWidth);
            }
            windowManager.updateViewLayout(controlCenterView, controlCenterWindowParams);
            controlCenterView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
            controlCenterView.requestLayout();
            controlCenterWindowParams.flags = WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
            windowManager.updateViewLayout(controlCenterView, controlCenterWindowParams);
            isWindowVisible = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * With a stored projection result, the capture service starts directly with RESULT_OK;
     * otherwise ScreenCaptureActivity asks for it. FLAG_ACTIVITY_NEW_TASK is required to start an
     * activity from a service context.
     */
    public final void startScreenCapture() {
        Intent intent = getScreenCaptureIntent();
        if (intent != null) {
            startService(ScreenCaptureService.createStartIntent(ICenterService.this, Activity.RESULT_OK, intent));
        } else {
            // Ask for the screen capture permission first
            Intent startIntent = new Intent(ICenterService.this, ScreenCaptureActivity.class);
            startIntent.putExtra("Screen Recorder", 0);
            startIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getApplicationContext().startActivity(startIntent);
        }
    }

    /**
     * Starts the service that captures the screen for the blur background
     */
    public void startScreenCaptureService() {
        // Each call starts the capture service with a fresh intent from ScreenCaptureService.
        startService(ScreenCaptureService.newCaptureIntent(this));
    }

    /**
     * The bitmap is applied through View.post so it runs on the UI thread, and the next capture is
     * requested right away, so captures repeat for as long as results keep arriving here.
     */
    public void onBlurBitmapCaptured(final Bitmap blurBitmap) {
        // Apply on the view's thread
        controlCenter.post(new Runnable() {
            @Override
            public void run() {
                controlCenter.setBackgroundBlurBitmapCapture(blurBitmap);
            }
        });
        // Request the next capture
        startScreenCaptureService();
    }

    /**
     * Gives the same bitmap to both panels. An exception, for example from a panel that bindViews
     * did not find, is only logged.
     */
    public void applyBackgroundBitmap(Bitmap bitmap) {
        try {
            controlCenter.setBitmapDefaultOriginal(bitmap);
            noticeCenterView.setBitmapDefaultOriginal(bitmap);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * The null check covers calls made before bindViews has found the notice center.
     */
    public void refreshNotice() {
        if (noticeCenterView != null) {
            noticeCenterView.refreshAdapter();
        }
    }

    /**
     * Has no methods; bindViews passes an empty anonymous instance of it to the notice center.
     */
    public interface NavigationListener {
    }
}
