/*
 * Checks that AlarmScheduler takes an alarm's trigger time from its injected clock rather than
 * from system time. With the clock fixed at 123456 ms, scheduleNow leaves one alarm set for
 * exactly 123456 in the shadow AlarmManager, and cancelAll then clears every scheduled alarm.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class AlarmSchedulerTest {

    @Test
    public void anAlarmSetNowTakesItsTimeFromTheClockAndIsCancelled() {
        Context context = RuntimeEnvironment.getApplication();
        ShadowAlarmManager alarms = shadowOf(context.getSystemService(AlarmManager.class));
        AlarmScheduler scheduler = new AlarmScheduler(() -> 123_456L, new AlarmHelper(context));

        scheduler.scheduleNow();

        // The shadow lists only the alarms still held, so a size of one means scheduleNow set a
        // single alarm.
        assertEquals(1, alarms.getScheduledAlarms().size());
        assertEquals(123_456L, alarms.getScheduledAlarms().get(0).getTriggerAtMs());
        scheduler.cancelAll();
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }
}
