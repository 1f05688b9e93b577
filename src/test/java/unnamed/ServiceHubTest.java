/*
 * Drives ServiceHub from register() to a loaded app list. The test grants usage-stats access, adds
 * one launchable app with recent daily usage, and makes AsyncTask run inline. It then fires the
 * repeating alarm that register schedules and drains the main looper, so the load completes within
 * the test.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.os.Process;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowUsageStatsManager;

@RunWith(RobolectricTestRunner.class)
public class ServiceHubTest {

    @Test
    public void theServiceStartSchedulesTheHalfHourlyLoadOfSuggestedApps() {
        Application app = RuntimeEnvironment.getApplication();
        // AsyncTask work then runs on the calling thread, so the load finishes inside fireAlarm
        // and the idle that follows.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Allows the usage-stats app op for this app, so usage queries return the stats added
        // below.
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE))
                .setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        ComponentName maps = new ComponentName("com.maps", "com.maps.Main");
        // With a MAIN/LAUNCHER filter, com.maps shows up as a launchable activity.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(maps);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(maps, filter);
        long now = System.currentTimeMillis();
        // One minute of daily usage ending now gives com.maps recent use to rank on.
        shadowOf((UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE)).addUsageStats(UsageStatsManager.INTERVAL_DAILY,
                ShadowUsageStatsManager.UsageStatsBuilder.newBuilder().setPackageName("com.maps")
                        .setFirstTimeStamp(now - 60000).setLastTimeStamp(now).setLastTimeUsed(now).build());

        ServiceHub.getInstance().register(app);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // The alarm that register scheduled; its interval must be exactly half an hour.
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(AlarmManager.INTERVAL_HALF_HOUR, alarm.getIntervalMs());
        alarms.fireAlarm(alarm);
        // Runs whatever the alarm's work posted back to the main thread before the assertions read
        // the hub.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(ServiceHub.getInstance().isLoaded());
        assertEquals("com.maps", ServiceHub.getInstance().getSuggestApps().get(0).getPackageName());
        assertEquals(2, ServiceHub.getInstance().getApps().size());
    }
}
