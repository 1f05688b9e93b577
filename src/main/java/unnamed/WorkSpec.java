/*
 * Immutable description of one unit of work. hasConstraints is true exactly when the work needs a
 * network, so network access is the only constraint it can report.
 */
package unnamed;

/**
 * One piece of scheduled work: its id, when it may next run and whether it needs a network.
 */
public class WorkSpec {
    public final String id;
    public final long nextRunTime;
    public final boolean requiresNetwork;

    public WorkSpec(String id, long nextRunTime, boolean requiresNetwork) {
        this.id = id;
        this.nextRunTime = nextRunTime;
        this.requiresNetwork = requiresNetwork;
    }

    public long getNextRunTime() {
        return nextRunTime;
    }

    public boolean hasConstraints() {
        return requiresNetwork;
    }
}
