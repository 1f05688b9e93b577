/*
 * Robolectric tests for the notice center's widgets page. Each test builds the center in an
 * overlay window through openCenter, which opens it so the page loads installed apps, usage-ranked
 * suggestions and the next calendar event. The test then drives the page's search box and cards
 * and checks labels, visibility and the broadcasts they send. Apps, usage stats, app-op modes and
 * calendar rows are faked through Robolectric shadows and the CalendarProvider below, and this
 * must happen before the center opens, since loading happens on open. Clicks are checked through
 * the application's recorded broadcasts, whose extra package_name_app_open carries either a
 * package name or a request keyword.
 */
package com.solravex.centernotification.view.inoty.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.os.Process;
import android.provider.CalendarContract;
import android.graphics.PixelFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import androidx.viewpager.widget.ViewPager;

import com.solravex.centernotification.R;
import com.solravex.centernotification.view.inoty.NoticeCenterView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowUsageStatsManager;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import unnamed.AppInfo;
import unnamed.LockScreenAdapter;
import unnamed.ServiceHub;

/**
 * The widgets page of the notice center, as the center builds it and drives it when it opens.
 */
@RunWith(RobolectricTestRunner.class)
public class WidgetViewTest {
    private Application app;
    /**
     * Kept so a test can call refreshAdapter on the same center after changing the installed
     * packages.
     */
    private NoticeCenterView center;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Clears the static ServiceHub.instance before each test so no instance carries over from
        // an earlier test.
        ServiceHub.instance = null;
        // Runs AsyncTask work inline on the calling thread, so app and event loading finish before
        // the assertions that follow openCenter.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @Test
    public void searchFiltersInstalledAppsByLabelAndATapOpensTheApp() {
        installApp("com.maps", "Maps");
        installApp("com.gmail", "Gmail");
        installApp("com.camera", "Camera");
        WidgetView widget = openCenter();

        widget.searchView.searchContainer.performClick();
        // Matching is a case-insensitive substring test on the label, and results come sorted by
        // label: "MA" matches Gmail and Maps but not Camera, and Gmail comes first although Maps
        // was installed first.
        widget.searchView.searchEdit.setText("MA");
        assertEquals(List.of("Gmail", "Maps"), labels(widget.searchResults));
        assertEquals(View.VISIBLE, widget.appListView.getVisibility());
        assertEquals(View.GONE, widget.searchSuggestView.getVisibility());

        // Lets the list lay out its rows so getChildAt(1) exists; that row is Maps, the second
        // result.
        shadowOf(Looper.getMainLooper()).idle();
        widget.appListView.getChildAt(1).performClick();
        // The first broadcast comes from the container click at the start, the second opens the
        // tapped package, and the third closes search.
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        assertEquals("action_show_search", sent.get(0).getAction());
        assertEquals("com.maps", sent.get(1).getStringExtra("package_name_app_open"));
        assertEquals("action_hide_search", sent.get(2).getAction());

        widget.searchView.showSearch();
        // With no match the list is hidden and the suggestions are shown instead.
        widget.searchView.searchEdit.setText("xyz");
        assertEquals(0, widget.searchResults.size());
        assertEquals(View.GONE, widget.appListView.getVisibility());
        assertEquals(View.VISIBLE, widget.searchSuggestView.getVisibility());
    }

    @Test
    public void suggestedAppsFillTheCardLatestFirstAlsoWhenFewerThanFour() {
        allowUsageAccess(AppOpsManager.MODE_ALLOWED);
        ShadowUsageStatsManager usage = shadowOf((UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE));
        long now = System.currentTimeMillis();
        // App i was last used i seconds after one minute ago, so App 6 is the most recent and App
        // 1 the oldest.
        for (int i = 1; i <= 6; i++) {
            installApp("com.app" + i, "App " + i);
            usage.addUsageStats(UsageStatsManager.INTERVAL_DAILY, ShadowUsageStatsManager.UsageStatsBuilder.newBuilder()
                    .setPackageName("com.app" + i).setFirstTimeStamp(now - 60000).setLastTimeStamp(now)
                    .setLastTimeUsed(now - 60000 + i * 1000).build());
        }
        WidgetView widget = openCenter();
        SuggestView card = widget.suggestView;
        assertEquals(View.VISIBLE, card.containerSuggest.getVisibility());
        // The four latest fill firstSuggestions and the rest go to restSuggestions.
        assertEquals(List.of("App 6", "App 5", "App 4", "App 3"), labels(card.firstSuggestions));
        assertEquals(List.of("App 2", "App 1"), labels(card.restSuggestions));

        // Both the launcher activity and the package are removed, so apps 1 to 4 are no longer
        // found even though their usage stats remain.
        for (int i = 1; i <= 4; i++) {
            shadowOf(app.getPackageManager()).removeActivity(new ComponentName("com.app" + i, "com.app" + i + ".Main"));
            shadowOf(app.getPackageManager()).removePackage("com.app" + i);
        }
        // Reloads through the same center; idling then delivers the result, which leaves two apps,
        // both in firstSuggestions.
        center.refreshAdapter();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("App 6", "App 5"), labels(card.firstSuggestions));
        assertEquals(0, card.restSuggestions.size());
    }

    @Test
    public void withoutUsageAccessTheCardAsksForIt() {
        // MODE_IGNORED denies the usage-stats app op, so the card hides its list and shows the
        // permission prompt.
        allowUsageAccess(AppOpsManager.MODE_IGNORED);
        WidgetView widget = openCenter();
        SuggestView card = widget.suggestView;
        assertEquals(View.GONE, card.containerSuggest.getVisibility());
        assertEquals(app.getString(R.string.access_permission_app_recent), card.permissionText.getText().toString());

        card.permissionText.performClick();
        assertEquals("request_permission_app_recent_lockscreen",
                shadowOf(app).getBroadcastIntents().get(0).getStringExtra("package_name_app_open"));
    }

    @Test
    public void nextEventCardShowsTheNextEventOfTodayAndOpensIt() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_CALENDAR);
        // Next midnight is tomorrow's date at 00:00:00; the milliseconds field is not reset.
        Calendar midnight = Calendar.getInstance();
        midnight.add(Calendar.DAY_OF_YEAR, 1);
        midnight.set(Calendar.HOUR_OF_DAY, 0);
        midnight.set(Calendar.MINUTE, 0);
        midnight.set(Calendar.SECOND, 0);
        long now = System.currentTimeMillis();
        // A third of the way from now to midnight, so always later today: at 18:00 midnight is six
        // hours off and next is 20:00.
        long next = now + (midnight.getTimeInMillis() - now) / 3;
        // Registers CalendarProvider under the calendar authority so that Events.CONTENT_URI
        // inserts and the card's queries reach it.
        Robolectric.buildContentProvider(CalendarProvider.class).create(CalendarContract.AUTHORITY);
        // Only Dentist qualifies as the next event: Later starts a minute after it, Started began
        // a minute ago and Tomorrow falls after midnight.
        addEvent("Later", next + 60000);
        addEvent("Started", now - 60000);
        Uri dentist = addEvent("Dentist", next);
        addEvent("Tomorrow", midnight.getTimeInMillis() + 3600000);

        EventCalendarView card = openCenter().calendarView;
        assertEquals(View.VISIBLE, card.eventContainer.getVisibility());
        assertEquals("Dentist", card.titleText.getText().toString());
        assertEquals("Bring the card", card.descText.getText().toString());
        SimpleDateFormat format = new SimpleDateFormat("HH:mm", Locale.getDefault());
        // Times use the default locale with the 24-hour pattern HH:mm, and each event lasts 30
        // minutes (1800000 ms).
        assertEquals("from " + format.format(next) + " to " + format.format(next + 1800000), card.timeText.getText().toString());

        card.eventContainer.performClick();
        Intent sent = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals("open_event_next_up", sent.getStringExtra("package_name_app_open"));
        // The id sent is the row id that the provider appended to the insert Uri.
        assertEquals(dentist.getLastPathSegment(), sent.getStringExtra("id_event_next_up "));
    }

    @Test
    public void withoutCalendarPermissionTheCardAsksForIt() {
        // No READ_CALENDAR grant is made here, so the card shows the permission prompt instead of
        // an event.
        EventCalendarView card = openCenter().calendarView;
        assertEquals(View.GONE, card.eventContainer.getVisibility());
        assertEquals(app.getString(R.string.access_permission_calendar), card.permissionText.getText().toString());

        card.permissionText.performClick();
        assertEquals("request_permission_calendar_lockscreen",
                shadowOf(app).getBroadcastIntents().get(0).getStringExtra("package_name_app_open"));
    }

    /**
     * Builds the notice center as ICenterService does (control_center in an overlay window) and
     * opens it: LockScreenAdapter.onEnterScreen then loads the apps and the next event.
     */
    private WidgetView openCenter() {
        View overlay = LayoutInflater.from(app).inflate(R.layout.control_center, null);
        center = overlay.findViewById(R.id.notice_center);
        center.setVisibility(View.VISIBLE);
        // -1 by -1 is MATCH_PARENT in both directions; the overlay is added with no flags and a
        // translucent pixel format.
        app.getSystemService(WindowManager.class).addView(overlay, new WindowManager.LayoutParams(-1, -1,
                WindowManager.LayoutParams.TYPE_ACCESSIBILITY_OVERLAY, 0, PixelFormat.TRANSLUCENT));
        // Runs the layout and attach work queued by addView before the center is opened.
        shadowOf(Looper.getMainLooper()).idle();
        center.animateSnapBackY(-100);
        // Advances the main looper by one second so the snap-back animation and the loading it
        // triggers complete.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The widgets page is reached through the pager's LockScreenAdapter, which holds it as
        // widgetView.
        return ((LockScreenAdapter) ((ViewPager) center.findViewById(R.id.viewPager)).getAdapter()).widgetView;
    }

    /**
     * Sets the usage-stats app op for this process's uid and package to the given mode; these
     * tests use MODE_ALLOWED or MODE_IGNORED.
     */
    private void allowUsageAccess(int mode) {
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE))
                .setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.getPackageName(), mode);
    }

    private void installApp(String packageName, String label) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        // loadLabel returns nonLocalizedLabel as it stands when it is set, so the label needs no
        // string resource.
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(app.getPackageManager()).installPackage(info);
        // A Main activity with a MAIN/LAUNCHER intent filter lets queries for launcher activities
        // find the package.
        ComponentName main = new ComponentName(packageName, packageName + ".Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, filter);
    }

    private Uri addEvent(String title, long start) {
        ContentValues values = new ContentValues();
        values.put(CalendarContract.Events.TITLE, title);
        // Every event gets the same description and lasts 30 minutes from its start.
        values.put(CalendarContract.Events.DESCRIPTION, "Bring the card");
        values.put(CalendarContract.Events.DTSTART, start);
        values.put(CalendarContract.Events.DTEND, start + 1800000);
        // Returns the Uri with the new row id appended by CalendarProvider.insert.
        return app.getContentResolver().insert(CalendarContract.Events.CONTENT_URI, values);
    }

    /**
     * Keeps the list order, so the assertions check the ranking as well as the contents.
     */
    private static List<String> labels(List<? extends AppInfo> apps) {
        List<String> labels = new ArrayList<>();
        for (AppInfo app : apps) {
            labels.add(app.getLabel());
        }
        return labels;
    }

    /** The calendar provider's events table, enough for the queries of the next-event card. */
    public static class CalendarProvider extends ContentProvider {
        /**
         * An in-memory database, created anew each time the provider is created, so each such test
         * starts with no events.
         */
        private SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            db = SQLiteDatabase.create(null);
            // The column names match the CalendarContract.Events constants used by addEvent, so
            // the values insert as given.
            db.execSQL("CREATE TABLE events (_id INTEGER PRIMARY KEY, title TEXT, description TEXT, dtstart INTEGER, dtend INTEGER)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // The Uri is ignored: every query reads the events table, with projection, selection,
            // arguments and sort order passed through.
            return db.query("events", projection, selection, args, null, null, sortOrder);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // SQLiteDatabase.insert returns the new row id, or -1 on failure, and that number
            // becomes the last path segment.
            return Uri.withAppendedPath(uri, String.valueOf(db.insert("events", null, values)));
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        /**
         * Deletes and updates change nothing and report zero rows.
         */
        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
