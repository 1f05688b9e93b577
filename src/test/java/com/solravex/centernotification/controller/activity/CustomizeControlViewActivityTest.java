/*
 * Checks the control-customising screen end to end: its lists are filled by a background load,
 * edited by drag and tap, and then stored and announced on save. The setup runs background work
 * inline and drains the main looper, so every test starts with the default controls shown. The
 * second test holds the background work back to show that the lists change only when the main
 * thread takes the result. The last test checks that leaving without saving keeps the stored
 * style.
 */
package com.solravex.centernotification.controller.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.solravex.centernotification.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import unnamed.AppPreferences;
import unnamed.ControlConfig;
import unnamed.ItemMoveCallback;

@RunWith(RobolectricTestRunner.class)
public class CustomizeControlViewActivityTest {
    private CustomizeControlViewActivity activity;

    @Before
    public void openWithTheControlsLoaded() {
        // The executor runs each task's background part at once on the calling thread, but the
        // result still comes back through the main looper, so the idle below is needed before the
        // lists are filled.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        activity = Robolectric.buildActivity(CustomizeControlViewActivity.class).setup().get();
        // One second of looper time delivers the load result and lets the recycler views lay out
        // their rows, so the holder lookups in the tests find views.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void reorderRemoveStyleAndSaveAreStoredAndAnnounced() {
        String[] defaults = ControlConfig.DEFAULT_CONTROLS;
        // After the default load every default control is in the selected list, none in the other.
        assertEquals(defaults.length, activity.selectedControls.size());

        // Moving the rows at positions 0 and 1 swaps the first two controls: with defaults a, b,
        // c, d the selected list becomes b, a, c, d.
        new ItemMoveCallback(activity.selectedAdapter).onMove(activity.selectedList,
                activity.selectedList.findViewHolderForAdapterPosition(0),
                activity.selectedList.findViewHolderForAdapterPosition(1));
        // Draining the looper lets the move's updates settle before the holder at position 2 is
        // looked up.
        shadowOf(Looper.getMainLooper()).idle();
        // Position 2 is unchanged by the swap, so this removes defaults[2], which moves to the
        // head of moreControls.
        activity.selectedList.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.tv_action).performClick();
        activity.style2Image.performClick();
        activity.saveButton.performClick();

        // For defaults a, b, c, d, e the stored result is b, a, d, e. The copy below takes
        // defaults[3] onward into slot 2 onward, so at least three defaults are assumed.
        String[] expected = new String[defaults.length - 1];
        expected[0] = defaults[1];
        expected[1] = defaults[0];
        System.arraycopy(defaults, 3, expected, 2, defaults.length - 3);
        assertArrayEquals(expected, ControlConfig.getInstance(activity).loadControls());
        assertEquals(defaults[2], activity.moreControls.get(0).getKey());
        // Tapping the second style stores 1 under style_control, but only once save is pressed.
        assertEquals(1, new AppPreferences(activity).getInt("style_control", 0));
        boolean announced = false;
        // Other broadcasts may be sent during the test, so any one with the change action is
        // enough.
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            announced |= "broadcast_change_control_custom".equals(intent.getAction());
        }
        assertTrue(announced);
    }

    @Test
    public void theLoadChangesTheShownListsOnlyBackOnTheMainThread() {
        List<Runnable> background = new ArrayList<>();
        // Queued runnables stand for the background part of each task, so nothing runs until the
        // test runs it by hand.
        ShadowPausedAsyncTask.overrideExecutor(background::add);
        CustomizeControlViewActivity opened = Robolectric.buildActivity(CustomizeControlViewActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        // Runs the first queued load on the test thread. Its result is posted to the main looper
        // and not applied yet.
        background.remove(0).run();
        // The recycler views laid the lists out empty, and the main thread has not yet taken the result.
        assertEquals(0, opened.selectedAdapter.getItemCount());
        assertEquals(0, opened.moreAdapter.getItemCount());

        // Draining the main looper applies the posted result, so the selected list now holds every
        // default.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ControlConfig.DEFAULT_CONTROLS.length, opened.selectedAdapter.getItemCount());
    }

    @Test
    public void backAsksFirstAndNoLeavesWithoutSaving() {
        // An unsaved change (the style tap) is what makes back ask before leaving.
        activity.style2Image.performClick();
        activity.backButton.performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The negative answer finishes the screen. The idle runs whatever the click posted.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(activity.isFinishing());
        // Still the default 0, although style 2 was tapped, because nothing was saved.
        assertEquals(0, new AppPreferences(activity).getInt("style_control", 0));
    }
}
