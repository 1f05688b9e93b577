package unnamed;

import android.content.Context;

/**
 * Thin wrapper over AlarmHelper. Times come from the injected clock in milliseconds.
 */
public final class AlarmScheduler {

  public final Clock clock;

  public final AlarmHelper alarmHelper;

  public static AlarmScheduler getInstance(Context context) {
    return ComponentHolder.get(context).getAlarmScheduler();
  }

  public AlarmScheduler(
      Clock clock,
      AlarmHelper alarmHelper) {
    this.clock = clock;
    this.alarmHelper = alarmHelper;
  }

  /** Schedules an alarm immediately. */
  public final void scheduleNow() {
    // Trigger id -1 marks an alarm not tied to any trigger. The alarm is set for the clock's
    // current time.
    this.alarmHelper.scheduleAt(/*triggerId*/ -1, this.clock.currentTimeMillis());
  }
  
  /** Schedules an alarm immediately due to a trigger. */
  public final void scheduleNowFrom(TriggerInfo trigger) {
    this.alarmHelper.scheduleAt(/*triggerId*/ -1, this.clock.currentTimeMillis());
  }
  
  /** Schedules an alarm trigger at the given time. */
  public final void scheduleAt(int triggerId, long time) {
    this.alarmHelper.scheduleAt(triggerId, time);
  }
  
  /** Cancels future alarm. */
  public final void cancelAll() {
    this.alarmHelper.cancelAll();
  }
}
