/*
 * Checks that the player picker lists apps that declare a media-button receiver, and that tapping
 * a row starts that app's launcher activity. One fake package is set up with both parts before the
 * screen opens.
 */
package com.solravex.centernotification.controller.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.recyclerview.widget.RecyclerView;

import com.solravex.centernotification.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(RobolectricTestRunner.class)
public class SelectPlayerActivityTest {

    @Test
    public void aMediaButtonReceiverIsListedAndATapOpensThatApp() {
        // The receiver with a MEDIA_BUTTON filter is what makes the package a listed player.
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        ComponentName receiver = new ComponentName("org.example.player", "org.example.player.MediaButtonReceiver");
        pm.addReceiverIfNotPresent(receiver);
        pm.addIntentFilterForReceiver(receiver, new IntentFilter(Intent.ACTION_MEDIA_BUTTON));
        // A launcher activity in the same package is the target a tap should start, not the
        // receiver.
        ComponentName main = new ComponentName("org.example.player", "org.example.player.Main");
        pm.addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(main, launcher);

        SelectPlayerActivity activity = Robolectric.buildActivity(SelectPlayerActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.music_player_list);
        // Only the one fake receiver is registered, so the list has exactly one row.
        assertEquals(1, list.getAdapter().getItemCount());
        list.findViewHolderForAdapterPosition(0).itemView.performClick();

        assertEquals(main, shadowOf(activity).getNextStartedActivity().getComponent());
    }
}
