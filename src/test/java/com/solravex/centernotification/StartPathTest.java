/*
 * Runs the same path as StartApp, with assertions in place of images. With every permission
 * granted in advance, the start screen leads to SettingsActivity and the connected service adds
 * both edge handles. Swipes then open each center, a posted notification shows up in the notice
 * list, and the edge settings screen moves the handles. Time moves forward only through idle(),
 * which advances the paused main looper by a given number of milliseconds. swipe() is public so
 * StartApp can use it too.
 */
package com.solravex.centernotification;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.ComponentName;
import android.os.SystemClock;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.solravex.centernotification.controller.activity.SettingEdgeActivity;
import com.solravex.centernotification.controller.activity.SettingsActivity;
import com.solravex.centernotification.controller.activity.StartAppActivity;
import com.solravex.centernotification.controller.service.ICenterService;
import com.solravex.centernotification.controller.service.NoticeListener;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.List;

import unnamed.NoticeStore;

/** The whole path, the way the start (StartApp) runs it. */
@RunWith(RobolectricTestRunner.class)
public class StartPathTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        // NoticeStore is reached through a static getInstance, so anything a test posts to it
        // outlives the test unless it is cleared here.
        NoticeStore.getInstance().clear();
    }

    @Test
    public void grantedAppLeadsToTheHubAndTheServiceHandlesOpenBothCentersAndFollowTheEdgeSettings() {
        // All three grants are set before the start screen is built, so it goes on at once instead
        // of stopping at the permission screen.
        ShadowSettings.setCanDrawOverlays(true);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                new ComponentName(app, ICenterService.class).flattenToString());
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                new ComponentName(app, NoticeListener.class).flattenToString());
        Robolectric.buildActivity(StartAppActivity.class).setup();
        // Ten seconds of looper time lets any delayed start fire before the started intent is
        // read.
        idle(10000);
        assertEquals(SettingsActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        ICenterService service = Robolectric.setupService(ICenterService.class);
        service.onServiceConnected();
        idle(1000);
        // The shadow window manager lists every view the service added; after connecting, both
        // handles must be among them.
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(service.getSystemService(WindowManager.class))).getViews();
        assertTrue(windows.contains(service.controlEdgeView));
        assertTrue(windows.contains(service.noticeEdgeView));

        swipe(service.controlEdge, service.screenHeight / 2);
        assertTrue(service.controlCenter.isShown());
        assertTrue(service.isWindowVisible);
        service.restoreControlCenter();
        idle(1000);

        NoticeListener listener = Robolectric.setupService(NoticeListener.class);
        listener.onListenerConnected();
        String key = shadowOf(listener).addActiveNotification("com.example.mail", 1,
                new Notification.Builder(app, "c").setContentTitle("Lunch at noon").setContentText("See you").build());
        // Only the notification just added, matched by its key, is delivered, as the system's post
        // callback would deliver it.
        for (StatusBarNotification sbn : listener.getActiveNotifications()) {
            if (sbn.getKey().equals(key)) listener.onNotificationPosted(sbn);
        }
        idle(1000);
        swipe(service.noticeEdge, service.screenHeight / 2);
        // A delta of 0 requires the notice center to sit exactly at translation 0 after the swipe,
        // not part of the way.
        assertEquals(0f, service.noticeCenterView.getTranslationY(), 0f);
        // shows() searches the whole view tree below the list, so the title is found in any nested
        // row.
        assertTrue(shows(service.noticeCenterView.findViewById(R.id.rcvNoty), "Lunch at noon"));

        // The edge settings screen moves the handles to the left edge.
        ActivityController<SettingEdgeActivity> screen = Robolectric.buildActivity(SettingEdgeActivity.class).setup();
        SettingEdgeActivity edge = screen.get();
        edge.leftEdgeLayout.performClick();
        // The short idle lets the edge change reach the running service before its params are
        // read.
        idle(100);
        assertEquals(0, service.controlEdgeParams.x);
        // On the left edge, width and height swap roles: width is expected to equal edgeSize and
        // height edgeWidth.
        assertEquals(service.edgeSize, service.controlEdgeParams.width);
        assertEquals(service.edgeWidth, service.controlEdgeParams.height);

        // Back on the top edge, a handle moved by the user keeps its place when the service connects again.
        edge.topEdgeLayout.performClick();
        idle(100);
        screen.pause().stop();
        // onSlide moves the handle to x 123; the onServiceConnected call after it must keep that x
        // rather than place the handle again.
        service.edgeTouchListener.onSlide(service.controlEdge, 123, 0);
        service.onServiceConnected();
        assertEquals(123, service.controlEdgeParams.x);
    }

    /**
     * Depth-first search for a TextView whose text equals the given string; contentEquals compares
     * any CharSequence, so styled text matches too.
     */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return true;
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (shows(group.getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    /** A drag from a handle's top down by distance, as a finger opens a center. */
    public static void swipe(View handle, int distance) {
        // Every event shares the down time t, and event times grow with y, so the whole gesture
        // spans distance/10 ms.
        long t = SystemClock.uptimeMillis();
        handle.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 0, 0));
        // distance must be at least 8, because a smaller one makes the step 0. Steps of distance/8
        // may fall short of the end, e.g. 780 gives a step of 97 and moves at 0, 97, … 776.
        for (int y = 0; y <= distance; y += distance / 8) {
            handle.dispatchTouchEvent(MotionEvent.obtain(t, t + y / 10, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        // The up event always lands at the full distance, even when the last move fell short of
        // it.
        handle.dispatchTouchEvent(MotionEvent.obtain(t, t + distance / 10, MotionEvent.ACTION_UP, 100, distance, 0));
        // The two seconds after release let the opening settle before callers assert on it.
        idle(2000);
    }

    private static void idle(long millis) {
        // idleFor advances the paused main looper's clock and runs every task that falls due
        // within that time.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
