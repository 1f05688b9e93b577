/*
 * Checks where the splash screen leads: to the permission screen when nothing is granted, and to
 * the settings hub once notification access, overlay drawing and the accessibility service are all
 * granted. The notification-access helper is shared with the permission screen's test.
 */
package com.solravex.centernotification.controller.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.os.Looper;
import android.provider.Settings;

import com.solravex.centernotification.controller.service.ICenterService;
import com.solravex.centernotification.controller.service.NoticeListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSettings;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class StartAppActivityTest {

    /** Plays the splash through its animation (and the ad wait, when online) and names the screen it opens. */
    private static String nextScreen() {
        StartAppActivity splash = Robolectric.buildActivity(StartAppActivity.class).setup().get();
        // Eight seconds of looper time cover the splash animation and the wait for an ad.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
        return shadowOf(splash).getNextStartedActivity().getComponent().getClassName();
    }

    /**
     * Lists this app's NoticeListener in the secure setting the system reads for notification
     * listener access.
     */
    static void grantNoticeAccess() {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        Settings.Secure.putString(resolver, "enabled_notification_listeners", pkg + "/" + NoticeListener.class.getName());
    }

    @Test
    public void withNothingGrantedTheSplashOpensThePermissionScreen() {
        assertEquals(StartAppPermissionActivity.class.getName(), nextScreen());
    }

    @Test
    public void withAllThreeGrantedTheSplashOpensTheHub() {
        grantNoticeAccess();
        // Overlay permission is granted through the shadow, and accessibility through its secure
        // setting in the same package/class form.
        ShadowSettings.setCanDrawOverlays(true);
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES, pkg + "/" + ICenterService.class.getName());
        assertEquals(SettingsActivity.class.getName(), nextScreen());
    }
}
