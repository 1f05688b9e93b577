/*
 * Builds an intent with action ACTION_DELAY_MET that carries the work spec id under
 * KEY_WORKSPEC_ID.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;

/**
 * Builds the commands that the work dispatcher handles.
 */
public class CommandHandler {
    public static final String ACTION_DELAY_MET = "ACTION_DELAY_MET";
    public static final String KEY_WORKSPEC_ID = "KEY_WORKSPEC_ID";

    public static Intent createDelayMetIntent(Context context, String workSpecId) {
        // setPackage limits delivery to components of this app.
        return new Intent(ACTION_DELAY_MET)
                .setPackage(context.getPackageName())
                .putExtra(KEY_WORKSPEC_ID, workSpecId);
    }
}
