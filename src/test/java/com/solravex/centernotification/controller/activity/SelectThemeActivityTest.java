/*
 * Checks that tapping a theme row stores its position under APP_THEME_NOTY, both away from the
 * default and back to it.
 */
package com.solravex.centernotification.controller.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.solravex.centernotification.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import unnamed.AppPreferences;

@RunWith(RobolectricTestRunner.class)
public class SelectThemeActivityTest {

    @Test
    public void tappingAThemeStoresItForTheNoticeCenter() {
        SelectThemeActivity activity = Robolectric.buildActivity(SelectThemeActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.rc_background);

        // Position 1 stores 1. The read's default of 0 keeps a missing key from passing.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals(1, new AppPreferences(activity).getInt("APP_THEME_NOTY", 0));
        // Draining the looper lets the list settle after the first tap before the next holder is
        // looked up.
        shadowOf(Looper.getMainLooper()).idle();
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        // The read's default here is 1, so only a stored 0 passes.
        assertEquals(0, new AppPreferences(activity).getInt("APP_THEME_NOTY", 1));
    }
}
