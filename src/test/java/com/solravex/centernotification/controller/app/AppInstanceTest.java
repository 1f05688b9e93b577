/*
 * Checks that asking for an app-open ad when none is loaded lets the caller go on at once. It also
 * checks that the ad manager is left with no load running and no ad held.
 */
package com.solravex.centernotification.controller.app;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppInstanceTest {

    @Test
    public void withNoAdReadyTheCallerGoesOnAndTheNoFillLoadLeavesNothingPending() {
        AppInstance app = (AppInstance) RuntimeEnvironment.getApplication();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        boolean[] released = {false};

        // With no ad ready, the callback runs before this call returns.
        app.showAdIfAvailable(activity, () -> released[0] = true);

        assertTrue(released[0]);
        assertFalse(app.adManager.isLoadingAd);
        assertNull(app.adManager.appOpenAd);
        assertFalse(app.adManager.isAdAvailable());
    }
}
