/*
 * Caches two app lists for the widgets page in a process-wide singleton and refreshes them on
 * demand or by a repeating alarm. loadApps runs LoadAppsTask, whose background step calls
 * queryApps and querySuggestApps and replaces both list fields, and whose main-thread step sets
 * loaded and runs the callback. The getters return the current list objects. A later load assigns
 * new lists instead of changing the old ones, so a list already read keeps its contents.
 */
package unnamed;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.AsyncTask;
import android.os.SystemClock;

import com.solravex.centernotification.controller.receiver.LoadSuggestAppReceiver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Holds the apps of the widgets page: the installed apps that the search filters, and the suggested
 * apps, the most recently used ones of the last day by the usage stats. loaded tells the widgets
 * page that a load has finished since it last read the lists.
 */
public class ServiceHub {
    /**
     * Cap on suggestions: querySuggestApps stops once this many apps are added.
     */
    public static final int MAX_SUGGEST_APPS = 8;
    public static ServiceHub instance;

    public ArrayList<AppInfo> apps = new ArrayList<>();
    public ArrayList<AppItem> suggestApps = new ArrayList<>();
    public boolean loaded;

    public static synchronized ServiceHub getInstance() {
        if (instance == null) {
            instance = new ServiceHub();
        }
        return instance;
    }

    /**
     * Called by the service when it starts: from now on, and every half hour, LoadSuggestAppReceiver
     * loads the apps again.
     */
    public void register(Context context) {
        // Request code 0 and the same Intent give the same PendingIntent on each call, so calling
        // register again replaces the alarm rather than adding another.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0,
                new Intent(context, LoadSuggestAppReceiver.class), PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // ELAPSED_REALTIME with the current time makes the first trigger due at once. The alarm
        // does not wake a sleeping device and repeats about every 30 minutes, with inexact timing.
        alarmManager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime(),
                AlarmManager.INTERVAL_HALF_HOUR, pendingIntent);
    }

    public void loadSuggestApps(Context context) {
        // Also reloads the installed apps, because the task always fills both lists; no callback
        // runs.
        loadApps(context, null);
    }

    /**
     * Loads both lists in the background; the callback runs on the main thread once they are in.
     */
    public void loadApps(Context context, LoadCallback callback) {
        // The task keeps the application context, so the caller's activity is not held while the
        // task runs.
        new LoadAppsTask(context.getApplicationContext(), callback).execute();
    }

    public ArrayList<AppInfo> getApps() {
        return apps;
    }

    public ArrayList<AppItem> getSuggestApps() {
        return suggestApps;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }

    public static ArrayList<AppInfo> queryApps(PackageManager packageManager) {
        ArrayList<AppInfo> result = new ArrayList<>();
        // One entry per launcher activity, so an app with two launcher activities is listed twice.
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        for (ResolveInfo info : packageManager.queryIntentActivities(intent, 0)) {
            result.add(new AppInfo(info.loadLabel(packageManager).toString(), info.activityInfo.packageName,
                    info.loadIcon(packageManager)));
        }
        Collections.sort(result, new Comparator<AppInfo>() {
            @Override
            public int compare(AppInfo a, AppInfo b) {
                // Case-insensitive by label, so apple sorts before Banana.
                return a.getLabel().compareToIgnoreCase(b.getLabel());
            }
        });
        return result;
    }

    /**
     * The launchable apps used in the last day, latest first, this app left out.
     */
    public static ArrayList<AppItem> querySuggestApps(Context context) {
        ArrayList<AppItem> result = new ArrayList<>();
        PackageManager packageManager = context.getPackageManager();
        UsageStatsManager usageStatsManager = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
        long now = System.currentTimeMillis();
        // Daily buckets from the last 24 hours, copied into a list of its own before sorting.
        List<UsageStats> stats = new ArrayList<>(usageStatsManager.queryUsageStats(UsageStatsManager.INTERVAL_DAILY,
                now - AlarmManager.INTERVAL_DAY, now));
        Collections.sort(stats, new Comparator<UsageStats>() {
            @Override
            public int compare(UsageStats a, UsageStats b) {
                // Comparing b with a puts the most recent use first.
                return Long.compare(b.getLastTimeUsed(), a.getLastTimeUsed());
            }
        });
        ArrayList<String> added = new ArrayList<>();
        for (UsageStats usage : stats) {
            String packageName = usage.getPackageName();
            // Checked before each entry, so at most MAX_SUGGEST_APPS, which is 8, are returned.
            // With 12 eligible packages, the loop stops on reaching the ninth.
            if (result.size() == MAX_SUGGEST_APPS) {
                break;
            }
            // A package can appear in several buckets; added keeps only its first, most recent
            // one. This app and apps without a launch intent are skipped.
            if (added.contains(packageName)
                    || packageName.equals(context.getPackageName())
                    || packageManager.getLaunchIntentForPackage(packageName) == null) {
                continue;
            }
            try {
                ApplicationInfo info = packageManager.getApplicationInfo(packageName, 0);
                result.add(new AppItem(info.loadLabel(packageManager).toString(), packageName, info.loadIcon(packageManager)));
                added.add(packageName);
            } catch (PackageManager.NameNotFoundException e) {
                // uninstalled since it was used
            }
        }
        return result;
    }

    public interface LoadCallback {
        void onSuccess();
    }

    public class LoadAppsTask extends AsyncTask<Void, Void, Void> {
        public Context context;
        public LoadCallback callback;

        public LoadAppsTask(Context context, LoadCallback callback) {
            this.context = context;
            this.callback = callback;
        }

        @Override
        public Void doInBackground(Void... params) {
            apps = queryApps(context.getPackageManager());
            suggestApps = querySuggestApps(context);
            return null;
        }

        @Override
        public void onPostExecute(Void result) {
            // Runs on the main thread after both lists are replaced; loaded stays true until
            // something sets it to false.
            loaded = true;
            if (callback != null) {
                callback.onSuccess();
            }
        }
    }
}
