/*
 * Stores work specs in insertion order, duplicates allowed, with every access under the object's
 * lock.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * The work specs that are scheduled, kept in memory.
 */
public class WorkSpecDao {
    private final List<WorkSpec> workSpecs = new ArrayList<>();

    public synchronized void insertWorkSpec(WorkSpec workSpec) {
        workSpecs.add(workSpec);
    }

    public synchronized List<WorkSpec> getScheduledWork() {
        // Returns a snapshot copy, so callers can iterate it while other threads insert.
        return new ArrayList<>(workSpecs);
    }
}
