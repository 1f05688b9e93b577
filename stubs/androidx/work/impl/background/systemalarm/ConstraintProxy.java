/* Stand-in for work-runtime's ConstraintProxy, whose updateAll is package-private in every served version: its one
   called member. It broadcasts, within the app, whether any scheduled spec has constraints to watch. */
package androidx.work.impl.background.systemalarm;

import android.content.Context;
import android.content.Intent;

import java.util.List;

import unnamed.WorkSpec;

public class ConstraintProxy {
    public static final String ACTION_UPDATE_PROXIES = "androidx.work.impl.background.systemalarm.UpdateProxies";
    public static final String KEY_PROXIES_ENABLED = "KEY_PROXIES_ENABLED";

    /**
     * Sends one flag for any constraint, where work-runtime sends one flag per constraint kind.
     */
    public static void updateAll(Context context, List<WorkSpec> workSpecs) {
        boolean enabled = false;
        for (WorkSpec workSpec : workSpecs) {
            enabled |= workSpec.hasConstraints();
        }
        context.sendBroadcast(new Intent(ACTION_UPDATE_PROXIES).setPackage(context.getPackageName())
                .putExtra(KEY_PROXIES_ENABLED, enabled));
    }
}
