/* Stand-in for the IronSource mediation SDK (an ad service, not rebuilt here): called members only; shows no ads. */
package com.ironsource.mediationsdk;

import android.app.Activity;

public class IronSource {
    /**
     * Empty here, while the SDK uses these calls to follow the activity's lifecycle.
     */
    public static void onPause(Activity activity) {}

    public static void onResume(Activity activity) {}
}
