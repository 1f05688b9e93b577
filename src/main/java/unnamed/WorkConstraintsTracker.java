/*
 * Keeps a map of work specs by id and reports which of them can run now. The only constraint it
 * checks is network connectivity. replace() swaps in the whole set and hands the ids that pass to
 * the callback through the executor, so the callback runs outside the tracker's lock. Every method
 * that touches the map is synchronized on the tracker.
 */
package unnamed;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;

/**
 * Tracks the constraints of a set of work specs against the device's state.
 */
public class WorkConstraintsTracker {
    public interface Callback {
        void onAllConstraintsMet(List<String> workSpecIds);
    }

    private final Context context;
    private final Executor taskExecutor;
    private final Callback callback;
    private final Map<String, WorkSpec> tracked = new HashMap<>();

    public WorkConstraintsTracker(Context context, Executor taskExecutor, Callback callback) {
        this.context = context;
        this.taskExecutor = taskExecutor;
        this.callback = callback;
    }

    public synchronized void replace(Iterable<WorkSpec> workSpecs) {
        // Clearing first means specs missing from the new set are no longer tracked; if an id
        // appears twice, the last spec given wins.
        tracked.clear();
        List<String> metIds = new ArrayList<>();
        for (WorkSpec workSpec : workSpecs) {
            tracked.put(workSpec.id, workSpec);
            // The spec was put into the map one line earlier, so this lookup always finds it; the
            // call is re-entrant on the same lock.
            if (areConstraintsMet(workSpec.id)) {
                metIds.add(workSpec.id);
            }
        }
        if (callback != null) {
            // The callback runs even when metIds is empty, e.g. when every spec needs a network
            // and none is connected.
            taskExecutor.execute(() -> callback.onAllConstraintsMet(metIds));
        }
    }

    public synchronized boolean areConstraintsMet(String workSpecId) {
        WorkSpec workSpec = tracked.get(workSpecId);
        if (workSpec == null) {
            return false;
        }
        // A spec without requiresNetwork passes without any query to ConnectivityManager.
        return !workSpec.requiresNetwork || isNetworkConnected();
    }

    public synchronized void reset() {
        tracked.clear();
    }

    private boolean isNetworkConnected() {
        ConnectivityManager manager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
