/*
 * Answers permission questions with static checks and one instance method, reached through a
 * lazily created singleton. canDrawOverlay asks the platform directly. isServiceEnabled and
 * isNotificationAccessGranted each read a secure setting string and pass it to listsComponent; the
 * first needs an exact component to match, the second any component of a package.
 */
package unnamed;

import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

/**
 * Tells whether the app holds what it needs: the overlay, its accessibility service, notification
 * access and runtime permissions.
 */
public class PermissionChecker {
    private static PermissionChecker instance;

    public static PermissionChecker getInstance() {
        if (instance == null) {
            instance = new PermissionChecker();
        }
        return instance;
    }

    public boolean isGranted(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean canDrawOverlay(Context context) {
        // Before Build.VERSION_CODES.M the overlay permission is granted at install, so the answer
        // there is always true.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context);
    }

    public static boolean isServiceEnabled(Context context, Class<?> service) {
        // Matches package and class together, so another service of the same app does not count.
        ComponentName component = new ComponentName(context, service);
        return listsComponent(Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES), component, null);
    }

    public static boolean isNotificationAccessGranted(ContentResolver contentResolver, String packageName) {
        return listsComponent(Settings.Secure.getString(contentResolver, "enabled_notification_listeners"),
                null, packageName);
    }

    /**
     * Both settings hold flattened component names joined by ':'. A match is the component itself
     * or, when only a package is given, any component of that package.
     */
    private static boolean listsComponent(String setting, ComponentName component, String packageName) {
        if (setting == null) return false;
        TextUtils.SimpleStringSplitter splitter = new TextUtils.SimpleStringSplitter(':');
        splitter.setString(setting);
        // For example, with a.b/.S:c.d/c.d.L and package c.d, the first entry unflattens to
        // a.b/a.b.S and fails, and the second matches. An entry that does not parse is skipped.
        for (String name : splitter) {
            ComponentName listed = ComponentName.unflattenFromString(name);
            if (listed == null) continue;
            if (component != null ? component.equals(listed) : listed.getPackageName().equals(packageName)) {
                return true;
            }
        }
        return false;
    }
}
