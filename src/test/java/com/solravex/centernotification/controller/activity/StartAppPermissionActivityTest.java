/*
 * Checks the permission screen. Only the first missing permission's button is enabled and its
 * detail shown. Each tapped button starts a watcher thread that ends on another tap or on return
 * to the screen, and a granted overlay permission restarts the screen. Watchers are counted by
 * scanning live threads for frames of the screen's nested classes.
 */
package com.solravex.centernotification.controller.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSettings;

@RunWith(RobolectricTestRunner.class)
public class StartAppPermissionActivityTest {

    @Test
    public void onlyTheFirstMissingPermissionCanBeTapped() {
        // With notification access already granted, the overlay row is the first missing one.
        StartAppActivityTest.grantNoticeAccess();
        StartAppPermissionActivity activity = Robolectric.buildActivity(StartAppPermissionActivity.class).setup().get();

        // The granted row is disabled, and the row after the first missing one cannot be reached
        // yet.
        assertFalse(activity.notificationButton.isEnabled());
        assertTrue(activity.appearButton.isEnabled());
        assertFalse(activity.accessibilityButton.isEnabled());
        assertEquals(View.VISIBLE, activity.appearOnTopDetail.getVisibility());
        assertEquals(View.GONE, activity.accessibilityDetail.getVisibility());
    }

    /** Counts the live threads running this screen's code, its settings watchers, once they are as many as expected (2 s at most). */
    private static int watchersDownTo(int expected) throws InterruptedException {
        int count = 0;
        for (int i = 0; i < 100; i++) {
            count = 0;
            for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
                for (StackTraceElement frame : stack) {
                    // A name starting with the screen's class plus "$" matches its inner and
                    // anonymous classes. The break counts each thread once.
                    if (frame.getClassName().startsWith(StartAppPermissionActivity.class.getName() + "$")) {
                        count++;
                        break;
                    }
                }
            }
            if (count == expected) break;
            Thread.sleep(20);
        }
        return count;
    }

    @Test
    public void aSettingsWatcherEndsOnAnotherTapOrTheReturnAndAGrantReopensTheScreen() throws InterruptedException {
        ActivityController<StartAppPermissionActivity> controller = Robolectric.buildActivity(StartAppPermissionActivity.class).setup();
        StartAppPermissionActivity activity = controller.get();
        activity.notificationButton.performClick();
        // The second tap ends the first tap's watcher and starts another, so one remains.
        activity.notificationButton.performClick();
        assertEquals(1, watchersDownTo(1));
        // Back from the notification settings without granting.
        controller.pause().resume();
        assertEquals(0, watchersDownTo(0));

        // The overlay row's watcher ends the same way, and its grant reopens this screen.
        StartAppActivityTest.grantNoticeAccess();
        // After the grant, a pause and resume refresh the rows, so the overlay button becomes
        // enabled.
        controller.pause().resume();
        activity.appearButton.performClick();
        controller.pause().resume();
        assertEquals(0, watchersDownTo(0));

        activity.appearButton.performClick();
        // The watcher sees the overlay grant, ends, finishes this screen and starts it again.
        ShadowSettings.setCanDrawOverlays(true);
        assertEquals(0, watchersDownTo(0));
        assertTrue(activity.isFinishing());
        assertEquals(StartAppPermissionActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
