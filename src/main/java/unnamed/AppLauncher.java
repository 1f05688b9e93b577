/*
 * Static entry points for the control center's tiles: each is* method reads a system setting or
 * service state, and each toggle* method flips it directly or, where apps may not, opens the
 * matching settings screen or panel. Screens open through startScreen, which adds
 * FLAG_ACTIVITY_NEW_TASK so a non-activity context can start them. Missing permissions route
 * through RequestRecordPermissionActivity or the settings screen that grants them.
 */
package unnamed;

import android.Manifest;
import android.app.Activity;
import android.app.KeyguardManager;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.AlarmClock;
import android.provider.MediaStore;
import android.provider.Settings;

import androidx.core.location.LocationManagerCompat;

import com.solravex.centernotification.controller.activity.RequestRecordPermissionActivity;
import com.solravex.centernotification.controller.app.AppInstance;

/**
 * Opens apps and system screens, and switches the quick settings the control center shows. A
 * switch the platform keeps from ordinary apps opens that setting's own screen instead.
 */
public class AppLauncher {

    private static void startScreen(Context context, Intent intent) {
        // The callers are mostly views of the service's overlay, which has no task of its own.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void requestPermissions(Context context, String[] permissions) {
        // The array goes under EXTRA_PERMISSIONS to an activity, since a runtime permission
        // request needs one and the callers may be overlay views.
        Intent intent = new Intent(context, RequestRecordPermissionActivity.class);
        intent.putExtra(RequestRecordPermissionActivity.EXTRA_PERMISSIONS, permissions);
        startScreen(context, intent);
    }

    public static void openWriteSettings(Activity activity) {
        // The package: URI opens this app's own write-settings switch; started from the activity,
        // so no new task flag is added.
        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS, Uri.parse("package:" + activity.getPackageName()));
        activity.startActivity(intent);
    }

    public static void openClock(Context context) {
        startScreen(context, new Intent(AlarmClock.ACTION_SHOW_ALARMS));
    }

    /**
     * Over a locked keyguard the secure camera opens, which needs no unlock.
     */
    public static void openCamera(Context context) {
        startScreen(context, new Intent(isScreenLocked(context)
                ? MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA_SECURE : MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA));
    }

    public static void launchApp(Context context, String packageName) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        // The launch intent is null for an app that is not installed or has no launcher entry, and
        // then nothing opens.
        if (intent != null) startScreen(context, intent);
    }

    public static boolean isScreenLocked(Context context) {
        KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        return keyguardManager.isKeyguardLocked();
    }

    /**
     * The "swipe up to open" hint belongs to an unlocked device, as the open lock icon does.
     */
    public static boolean isHintEnabled(Context context) {
        return !isScreenLocked(context);
    }

    public static boolean isRotationLocked(Context context) {
        // ACCELEROMETER_ROTATION 0 means locked; a missing setting defaults to 0 and also reads as
        // locked.
        return Settings.System.getInt(context.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0) == 0;
    }

    /**
     * Needs WRITE_SETTINGS, which the callers check first.
     */
    public static void toggleAutoRotation(Context context) {
        // Writes the opposite of the current value: locked (0) becomes 1, auto-rotate (1) becomes
        // 0.
        Settings.System.putInt(context.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION,
                isRotationLocked(context) ? 1 : 0);
    }

    /**
     * Switches Do Not Disturb, whose filter the silent tile shows. Without the policy access the
     * user is sent to grant it.
     */
    public static void toggleRingerMode(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (nm.isNotificationPolicyAccessGranted()) {
                // Only two states alternate: ALL goes to PRIORITY, and any other filter, NONE or
                // ALARMS included, goes back to ALL.
                nm.setInterruptionFilter(nm.getCurrentInterruptionFilter() == NotificationManager.INTERRUPTION_FILTER_ALL
                        ? NotificationManager.INTERRUPTION_FILTER_PRIORITY : NotificationManager.INTERRUPTION_FILTER_ALL);
            } else {
                startScreen(context, new Intent(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS));
            }
        } else {
            AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            // Below Android 6 the ringer flips instead; VIBRATE counts as not normal and goes to
            // SILENT.
            audioManager.setRingerMode(audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL
                    ? AudioManager.RINGER_MODE_SILENT : AudioManager.RINGER_MODE_NORMAL);
        }
    }

    public static boolean isAirplaneModeOn(Context context) {
        // Any non-zero value counts as on; a missing setting reads as off.
        return Settings.Global.getInt(context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
    }

    /**
     * Apps may not switch airplane mode, so its settings screen opens.
     */
    public static void toggleAirplaneMode(Context context) {
        startScreen(context, new Intent(Settings.ACTION_AIRPLANE_MODE_SETTINGS));
    }

    public static boolean isMobileDataOn(Context context) {
        // Only the value 1 of the "mobile_data" global key counts as on; a missing key reads as
        // off.
        return Settings.Global.getInt(context.getContentResolver(), "mobile_data", 0) == 1;
    }

    /**
     * Apps may not switch mobile data: the internet panel (Android 10+) or the mobile network
     * screen opens.
     */
    public static void toggleMobileData(Context context) {
        startScreen(context, new Intent(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                ? Settings.Panel.ACTION_INTERNET_CONNECTIVITY : Settings.ACTION_DATA_ROAMING_SETTINGS));
    }

    private static WifiManager wifiManager(Context context) {
        // Taken from the application context, so the manager never holds on to an activity.
        return (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    public static boolean isWifiEnabled(Context context) {
        return wifiManager(context).isWifiEnabled();
    }

    public static boolean isWifiConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // No Wi-Fi network info, as on a device without Wi-Fi, reads as not connected.
        return info != null && info.isConnected();
    }

    /**
     * The SSID without its quotes. Without location access Android gives "<unknown ssid>".
     */
    public static String getWifiName(Context context) {
        // Android wraps a UTF-8 SSID in double quotes; every quote is removed, any inside the name
        // as well.
        return wifiManager(context).getConnectionInfo().getSSID().replace("\"", "");
    }

    /**
     * From Android 10 apps may not switch Wi-Fi, so the Wi-Fi panel opens there.
     */
    public static void toggleWifi(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            startScreen(context, new Intent(Settings.Panel.ACTION_WIFI));
        } else {
            WifiManager wifiManager = wifiManager(context);
            // Below Android 10 the radio flips directly, which needs the CHANGE_WIFI_STATE
            // permission.
            wifiManager.setWifiEnabled(!wifiManager.isWifiEnabled());
        }
    }

    public static boolean isBluetoothEnabled() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // No adapter, as on a device without Bluetooth, reads as disabled.
        return adapter != null && adapter.isEnabled();
    }

    /**
     * From Android 12 switching Bluetooth takes the BLUETOOTH_CONNECT runtime permission, which is
     * asked for first; apps that target SDK 32 or lower may still switch the adapter on 13 and up.
     * A device without Bluetooth has no adapter, and nothing is switched.
     */
    public static void toggleBluetooth() {
        Context context = AppInstance.getAppContext();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                && !PermissionChecker.getInstance().isGranted(context, Manifest.permission.BLUETOOTH_CONNECT)) {
            requestPermissions(context, new String[]{Manifest.permission.BLUETOOTH_CONNECT});
            return;
        }
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) {
            return;
        }
        if (adapter.isEnabled()) {
            // enable and disable work asynchronously, so isEnabled can report the old state right
            // after this call.
            adapter.disable();
        } else {
            adapter.enable();
        }
    }

    public static boolean isSyncEnabled() {
        // Master sync covers automatic sync for all accounts together.
        return ContentResolver.getMasterSyncAutomatically();
    }

    public static void toggleSync() {
        ContentResolver.setMasterSyncAutomatically(!ContentResolver.getMasterSyncAutomatically());
    }

    public static boolean isLocationEnabled(Context context) {
        // LocationManagerCompat also covers Android versions whose LocationManager has no
        // isLocationEnabled.
        return LocationManagerCompat.isLocationEnabled((LocationManager) context.getSystemService(Context.LOCATION_SERVICE));
    }

    /**
     * Apps may not switch location. The caller has already opened the location screen, where the
     * user switches it, so nothing is left to do here.
     */
    public static void toggleLocation(Context context) {
    }
}
