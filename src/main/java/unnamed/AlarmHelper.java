/*
 * Builds one broadcast intent, action of the package name plus ".ALARM" and limited to this
 * package, with request code 0, so scheduling and cancelling address the same alarm. Extras do not
 * count in PendingIntent matching, which is why cancelAll finds it without the trigger id.
 */
package unnamed;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

/**
 * Keeps one wake-up alarm with the system's AlarmManager; a new one replaces the one before.
 */
public class AlarmHelper {
    public static final String EXTRA_TRIGGER_ID = "trigger_id";
    private final Context context;

    public AlarmHelper(Context context) {
        this.context = context;
    }

    public void scheduleAt(int triggerId, long time) {
        Intent intent = alarmIntent().putExtra(EXTRA_TRIGGER_ID, triggerId);
        // FLAG_UPDATE_CURRENT writes the new trigger id into the existing PendingIntent, and
        // setting an equal one replaces the earlier alarm; time is wall-clock milliseconds.
        alarmManager().set(AlarmManager.RTC_WAKEUP, time, PendingIntent.getBroadcast(context, 0,
                intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
    }

    public void cancelAll() {
        PendingIntent pending = PendingIntent.getBroadcast(context, 0, alarmIntent(),
                PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE);
        // FLAG_NO_CREATE gives null when nothing is scheduled, and then nothing is done.
        if (pending != null) {
            alarmManager().cancel(pending);
            pending.cancel();
        }
    }

    private Intent alarmIntent() {
        return new Intent(context.getPackageName() + ".ALARM").setPackage(context.getPackageName());
    }

    private AlarmManager alarmManager() {
        return (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    }
}
