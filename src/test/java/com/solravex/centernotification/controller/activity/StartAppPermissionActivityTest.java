package com.solravex.centernotification.controller.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartAppPermissionActivityTest {

    @Test
    public void onlyTheFirstMissingPermissionCanBeTapped() {
        StartAppActivityTest.grantNoticeAccess();
        StartAppPermissionActivity activity = Robolectric.buildActivity(StartAppPermissionActivity.class).setup().get();

        assertFalse(activity.notificationButton.isEnabled());
        assertTrue(activity.appearButton.isEnabled());
        assertFalse(activity.accessibilityButton.isEnabled());
        assertEquals(View.VISIBLE, activity.appearOnTopDetail.getVisibility());
        assertEquals(View.GONE, activity.accessibilityDetail.getVisibility());
    }
}
