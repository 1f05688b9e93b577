/*
 * Checks the settings hub. Each entry opens its own screen, and each switch flips and stores its
 * key. With the service running, turning a handle switch off removes that handle's window, and
 * turning it on adds it back. Windows are looked up through the shadow window manager's list of
 * added views.
 */
package com.solravex.centernotification.controller.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.WindowManager;
import android.widget.Switch;

import com.solravex.centernotification.R;
import com.solravex.centernotification.controller.service.ICenterService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;

import unnamed.AppPreferences;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    @Test
    public void eachEntryOpensItsScreenAndEachSwitchStoresItsKey() {
        SettingsActivity hub = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // Entries and expected screens are paired by index.
        int[] entries = {R.id.bt_customize_control, R.id.bt_background, R.id.bt_theme, R.id.bt_player, R.id.bt_edge};
        Class<?>[] screens = {CustomizeControlViewActivity.class, SelectBackgroundActivity.class,
                SelectThemeActivity.class, SelectPlayerActivity.class, SettingEdgeActivity.class};
        for (int i = 0; i < entries.length; i++) {
            hub.findViewById(entries[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(hub).getNextStartedActivity().getComponent().getClassName());
        }

        Switch control = hub.findViewById(R.id.sw_enable_control);
        Switch notice = hub.findViewById(R.id.sw_enable_notice);
        Switch clock = hub.findViewById(R.id.sw_time_12_hours);
        // On a fresh install both handles are on and the 12-hour clock is off, so each click below
        // turns its key to the opposite.
        assertTrue(control.isChecked() && notice.isChecked() && !clock.isChecked());
        control.performClick();
        notice.performClick();
        clock.performClick();
        AppPreferences prefs = new AppPreferences(hub);
        // The read defaults are the opposite of the expected values, so a missing key fails.
        assertFalse(prefs.getBoolean("enable_control", true));
        assertFalse(prefs.getBoolean("enable_notice", true));
        assertTrue(prefs.getBoolean("enable_time_12_hours", false));
    }

    @Test
    public void aHandleSwitchedOffLeavesTheRunningServiceAndComesBackWhenSwitchedOn() {
        ICenterService service = Robolectric.setupService(ICenterService.class);
        // Connecting adds both handle windows, which the switches then remove and add.
        service.onServiceConnected();
        SettingsActivity hub = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        Switch control = hub.findViewById(R.id.sw_enable_control);
        Switch notice = hub.findViewById(R.id.sw_enable_notice);

        control.performClick();
        assertFalse(shown(service, service.controlEdgeView));
        assertTrue(shown(service, service.noticeEdgeView));
        // With one handle gone, a new edge layout of the other one still runs.
        service.layoutEdgeAtTop(false, true);
        control.performClick();
        assertTrue(shown(service, service.controlEdgeView));
        notice.performClick();
        assertFalse(shown(service, service.noticeEdgeView));
        notice.performClick();
        assertTrue(shown(service, service.noticeEdgeView));
        // Destroying the service removes its windows so they do not stay in the shared window
        // manager.
        service.onDestroy();
    }

    /**
     * A handle counts as shown only while its view is among the windows added to the service's
     * window manager.
     */
    private static boolean shown(ICenterService service, View window) {
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(service.getSystemService(WindowManager.class))).getViews();
        return windows.contains(window);
    }
}
