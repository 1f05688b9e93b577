/*
 * Runs in one processWork call: it loads all scheduled work specs, pushes them to the constraint
 * proxies and the tracker, keeps the specs that are due and unblocked, and queues a delay-met
 * command for each under this handler's start id. The tracker is replaced, queried and then reset
 * within that single call, so it holds state only while processWork runs.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.work.impl.background.systemalarm.ConstraintProxy;

import java.util.ArrayList;
import java.util.List;

/**
 * Sends a delay_met command for every scheduled work spec that is due and whose constraints are met.
 */
public class ConstraintsCommandHandler {
    public static final String TAG = Logger.tagWithPrefix("ConstraintsCmdHandler");
    public final Context context;
    public final int startId;
    public final WorkManagerImpl workManagerImpl;
    @NonNull
    public final WorkConstraintsTracker workConstraintsTracker;

    public ConstraintsCommandHandler(@NonNull Context context, int startId,
            @NonNull WorkManagerImpl workManagerImpl) {
        this.context = context;
        this.startId = startId;
        this.workManagerImpl = workManagerImpl;
        this.workConstraintsTracker = new WorkConstraintsTracker(
                context,
                workManagerImpl.getWorkTaskExecutor(),
                null);
    }

    public void processWork() {
        List<WorkSpec> allEligibleWorkSpecs =
                workManagerImpl.getWorkManager().getWorkDatabase().workSpecDao().getScheduledWork();

        ConstraintProxy.updateAll(context, allEligibleWorkSpecs);
        // The tracker must receive the full list before areConstraintsMet is asked about any spec
        // in the loop below.
        workConstraintsTracker.replace(allEligibleWorkSpecs);

        List<WorkSpec> eligibleWorkSpecs = new ArrayList<>(allEligibleWorkSpecs.size());
        long now = System.currentTimeMillis();
        for (WorkSpec workSpec : allEligibleWorkSpecs) {
            // A spec is due once now reaches its next run time: with now 1000 and next run time
            // 1500 it is skipped, and at 1500 it is kept.
            if (now < workSpec.getNextRunTime()) {
                continue;
            } else if (workSpec.hasConstraints()
                    && !workConstraintsTracker.areConstraintsMet(workSpec.id)) {
                continue;
            }

            eligibleWorkSpecs.add(workSpec);
        }

        for (WorkSpec workSpec : eligibleWorkSpecs) {
            String workSpecId = workSpec.id;
            Intent intent = CommandHandler.createDelayMetIntent(context, workSpecId);
            Logger.get().debug(TAG, String.format("Creating a delay_met command for workSpec with id (%s)", workSpecId));
            // Each queued command carries this handler's startId, so every delay-met intent from
            // one pass shares the same start id.
            workManagerImpl.addCommand(
                    new WorkManagerImpl.Command(workManagerImpl, intent, startId));
        }

        // Clears the tracker after the pass so it holds no specs until the next processWork call
        // replaces them.
        workConstraintsTracker.reset();
    }
}
