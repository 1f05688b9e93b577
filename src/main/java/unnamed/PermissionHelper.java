/*
 * Checks the usage-stats app op for this app's own uid and package, through a lazily created
 * singleton.
 */
package unnamed;

import android.Manifest;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Process;

/**
 * Usage access, which the app's suggestions of recent apps need. Runtime permissions are checked
 * through PermissionChecker.
 */
public class PermissionHelper {
    private static PermissionHelper instance;

    public static PermissionHelper getInstance() {
        if (instance == null) {
            instance = new PermissionHelper();
        }
        return instance;
    }

    public boolean hasRecentAppsPermission(Context context) {
        AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        // checkOpNoThrow returns a mode instead of throwing. Any mode other than MODE_ALLOWED or
        // MODE_DEFAULT, such as MODE_IGNORED, answers false.
        int mode = appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), context.getPackageName());
        // The default mode leaves the answer to the PACKAGE_USAGE_STATS permission itself.
        if (mode == AppOpsManager.MODE_DEFAULT) {
            // Checks the app's own grant of PACKAGE_USAGE_STATS when the app op is left at its
            // default.
            return context.checkCallingOrSelfPermission(Manifest.permission.PACKAGE_USAGE_STATS) == PackageManager.PERMISSION_GRANTED;
        }
        return mode == AppOpsManager.MODE_ALLOWED;
    }
}
