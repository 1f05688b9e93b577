package unnamed;

/**
 * What set off an alarm; AlarmScheduler.scheduleNowFrom takes one.
 */
public final class TriggerInfo {
}
