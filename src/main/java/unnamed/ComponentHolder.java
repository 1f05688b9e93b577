/*
 * Builds one AlarmScheduler on the system clock at the first get() and returns that same holder to
 * every later caller. get is synchronized, so two threads cannot build two.
 */
package unnamed;

import android.content.Context;

/**
 * The app-wide alarm scheduler, built once on the system clock.
 */
public final class ComponentHolder {
    private static ComponentHolder instance;
    private final AlarmScheduler alarmScheduler;

    private ComponentHolder(Context context) {
        alarmScheduler = new AlarmScheduler(System::currentTimeMillis, new AlarmHelper(context));
    }

    public static synchronized ComponentHolder get(Context context) {
        if (instance == null) {
            // Only the application context is kept, never an activity passed in.
            instance = new ComponentHolder(context.getApplicationContext());
        }
        return instance;
    }

    public AlarmScheduler getAlarmScheduler() {
        return alarmScheduler;
    }
}
