/*
 * Each WorkManager owns one WorkDatabase, made at construction and returned by every
 * getWorkDatabase call.
 */
package unnamed;

public class WorkManager {
    private final WorkDatabase workDatabase = new WorkDatabase();

    public WorkDatabase getWorkDatabase() {
        return workDatabase;
    }
}
