/*
 * Checks the edge-handle settings screen. Position, size and the two colour bars each store their
 * value and send a broadcast whose change_type names what changed. The helpers fake a tap and
 * check that the latest broadcast is the edge-setting change. The screen is paused and stopped at
 * the end so its static setting mode does not leak into later tests.
 */
package com.solravex.centernotification.controller.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;

import com.solravex.centernotification.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import unnamed.AppPreferences;

@RunWith(RobolectricTestRunner.class)
public class SettingEdgeActivityTest {

    /**
     * A down and an up at the same point, both at time 0, make a tap the colour bars read as one
     * pick.
     */
    private static void tap(View bar, float x, float y) {
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
    }

    /**
     * Fails unless the most recent broadcast carries the edge-setting action, then returns it for
     * its extras.
     */
    private static Intent lastBroadcast() {
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        Intent intent = sent.get(sent.size() - 1);
        assertEquals("broadcast_change_setting_edge", intent.getAction());
        return intent;
    }

    @Test
    public void positionSizeAndBothColoursAreStoredAndSent() {
        ActivityController<SettingEdgeActivity> screen = Robolectric.buildActivity(SettingEdgeActivity.class).setup();
        SettingEdgeActivity activity = screen.get();
        AppPreferences prefs = new AppPreferences(activity);

        activity.findViewById(R.id.llRight).performClick();
        // The right position is stored as 3. The broadcast marks it with change_type 0.
        assertEquals(3, prefs.getInt("edge_position", 0));
        assertEquals(0, lastBroadcast().getIntExtra("change_type", -1));
        assertEquals(3, lastBroadcast().getIntExtra("edge_position", -1));
        assertTrue(activity.rightRadio.isChecked() && !activity.topRadio.isChecked());

        // Setting the seek bar's progress stores 40 as the width and sends change_type 1 with
        // edge_size 40.
        activity.sizeSeekBar.setProgress(40);
        assertEquals(40, prefs.getInt("edge_width", 0));
        assertEquals(1, lastBroadcast().getIntExtra("change_type", -1));
        assertEquals(40, lastBroadcast().getIntExtra("edge_size", -1));

        View control = activity.findViewById(R.id.seekbar_color_control);
        // A tap at half the bar's width, one pixel down, picks the value 128 for the control
        // handle.
        tap(control, control.getWidth() / 2f, 1);
        assertEquals(128, prefs.getInt("color_edge_control_selected", 250));
        assertEquals(2, lastBroadcast().getIntExtra("change_type", -1));
        // The broadcast carries the combined colour-with-alpha value, as stored, not the 128 bar
        // value.
        assertEquals(prefs.getInt("color_with_alpha_edge_control_selected", 0), lastBroadcast().getIntExtra("edge_color", 0));

        View notice = activity.findViewById(R.id.seekbar_color_notice);
        // A tap at the right end of the bottom row sets the notice alpha to its highest value,
        // 255.
        tap(notice, notice.getWidth(), notice.getHeight() - 1);
        assertEquals(255, prefs.getInt("alpha_edge_notice_selected", 0));
        assertEquals(3, lastBroadcast().getIntExtra("change_type", -1));
        int color = prefs.getInt("color_with_alpha_edge_notice_selected", -1);
        // The assertion requires the top eight bits of the stored combined value to be zero.
        assertEquals(0, color >>> 24);
        assertEquals(color, lastBroadcast().getIntExtra("edge_color", -1));
        // Leaving the screen ends the handles' setting mode (the static isActive) for the tests after this one.
        screen.pause().stop();
    }
}
