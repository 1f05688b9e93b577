/*
 * Robolectric tests for ConstraintsCommandHandler. process stores the given WorkSpecs in the
 * WorkManagerImpl's database, runs the handler with start id 7, and idles the main looper so
 * posted commands reach the dispatcher, whose recorded intents are then checked. A spec whose time
 * has passed and whose constraints are met gets one ACTION_DELAY_MET intent carrying its id and
 * the start id. A spec due a minute later gets nothing, and neither does a due spec while no
 * network is active.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ConstraintsCommandHandlerTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final WorkManagerImpl dispatcher = new WorkManagerImpl(context);

    private void process(WorkSpec... workSpecs) {
        for (WorkSpec workSpec : workSpecs) {
            dispatcher.getWorkManager().getWorkDatabase().workSpecDao().insertWorkSpec(workSpec);
        }
        // Seven is the start id that each command must carry back as KEY_START_ID.
        new ConstraintsCommandHandler(context, 7, dispatcher).processWork();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aDueSpecWithMetConstraintsGetsItsDelayMetCommandAndOneNotYetDueDoesNot() {
        long now = System.currentTimeMillis();
        // "due" became due a second ago and "later" is a minute ahead, so only "due" produces an
        // intent.
        process(new WorkSpec("due", now - 1000, true), new WorkSpec("later", now + 60_000, false));

        assertEquals(1, dispatcher.intents.size());
        Intent command = dispatcher.intents.get(0);
        assertEquals(CommandHandler.ACTION_DELAY_MET, command.getAction());
        assertEquals("due", command.getStringExtra(CommandHandler.KEY_WORKSPEC_ID));
        assertEquals(7, command.getIntExtra(WorkManagerImpl.KEY_START_ID, -1));
    }

    @Test
    public void aDueSpecWhoseNetworkIsDownGetsNoCommand() {
        shadowOf(context.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);

        process(new WorkSpec("offline", System.currentTimeMillis() - 1000, true));

        assertTrue(dispatcher.intents.isEmpty());
    }
}
