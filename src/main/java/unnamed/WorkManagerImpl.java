/*
 * Queues intents on the main thread. A Command posted through addCommand runs later on the main
 * looper and appends its intent, tagged with its start id, to the public intents list. Because
 * every Command goes through the same Handler, intents are added in the order they were posted.
 * getWorkTaskExecutor exposes the same main-thread posting as an Executor.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

/**
 * Dispatches work commands: they are added on the main thread and kept in order in intents.
 */
public class WorkManagerImpl {
    public static final String KEY_START_ID = "KEY_START_ID";
    public final Context context;
    public final WorkManager workManager = new WorkManager();
    public final List<Intent> intents = new ArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public WorkManagerImpl(Context context) {
        this.context = context;
    }

    public WorkManager getWorkManager() {
        return workManager;
    }

    public Executor getWorkTaskExecutor() {
        return mainHandler::post;
    }

    public void addCommand(Command command) {
        mainHandler.post(command);
    }

    void add(Intent intent, int startId) {
        // putExtra changes the caller's Intent and returns that same object, so the stored intent
        // and the caller's are one; e.g. startId 3 adds the extra KEY_START_ID = 3 to it.
        intents.add(intent.putExtra(KEY_START_ID, startId));
    }

    public static class Command implements Runnable {
        private final WorkManagerImpl dispatcher;
        private final Intent intent;
        private final int startId;

        public Command(WorkManagerImpl dispatcher, Intent intent, int startId) {
            this.dispatcher = dispatcher;
            this.intent = intent;
            this.startId = startId;
        }

        @Override
        public void run() {
            dispatcher.add(intent, startId);
        }
    }
}
