/*
 * Drives the app from start to finish under Robolectric, with native graphics on a fixed 360 by
 * 780 dp screen, and saves a numbered PNG of each state. follow() walks the chain of activities
 * the app starts by itself and stops at the first screen that asks the system for something else.
 * settle() and the looper idles let posted work and image loads finish before each save().
 * Permission settings are written straight into the shadowed system between screens, and the
 * services are driven by direct lifecycle calls and by the synthetic swipes of StartPathTest. The
 * shot counter makes each file name show its place in the order of capture.
 */
package com.solravex.centernotification;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;
import android.view.View;
import android.view.WindowManager;

import androidx.viewpager.widget.ViewPager;

import com.solravex.centernotification.controller.activity.StartAppActivity;
import com.solravex.centernotification.controller.service.ICenterService;
import com.solravex.centernotification.controller.service.NoticeListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

/**
 * Starts the app as its host does: the application from the manifest, the launcher activity and every
 * activity it leads to, then the accessibility service and the notification listener. Each screen and
 * overlay window it reaches is printed and drawn to target/screens/. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h780dp-xhdpi")
public class StartApp {
    /**
     * The path is relative to the working directory of the test run; mkdirs at the start creates
     * it when needed.
     */
    private final File screens = new File("target/screens");
    /**
     * Counts saved images. Each save increments it first, so files are numbered from 01 upward
     * across the whole run.
     */
    private int shot;

    @Test
    public void start() throws Exception {
        screens.mkdirs();
        // Background work (AsyncTask) runs at once, so each screen is drawn with what it loaded.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Application app = RuntimeEnvironment.getApplication();
        // Android creates the manifest's providers at start-up; lifecycle-process's starts ProcessLifecycleOwner.
        app.getContentResolver().acquireContentProviderClient(app.getPackageName() + ".lifecycle-process").close();

        // First start: nothing is granted yet, so the splash leads to the permission screen.
        ActivityController<? extends Activity> screen = follow(Robolectric.buildActivity(StartAppActivity.class).setup());
        // The user grants the three: drawing over apps, the accessibility service, notification access.
        ShadowSettings.setCanDrawOverlays(true);
        // Stored as a flattened ComponentName, the form Android uses in this setting.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                new ComponentName(app, ICenterService.class).flattenToString());
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                new ComponentName(app, NoticeListener.class).flattenToString());
        // Back on the permission screen, it sees all three and leads on to the settings hub.
        screen.pause().resume();
        // follow() picks up at the resumed permission screen and returns the first activity that
        // starts nothing more inside the app, which here is the hub.
        Activity hub = follow(screen).get();
        // The hub's entries open the five settings screens.
        for (int entry : new int[] {R.id.bt_customize_control, R.id.bt_background, R.id.bt_theme, R.id.bt_player, R.id.bt_edge}) {
            // The click only records the start in the hub's shadow; the activity itself is built
            // by hand just below.
            hub.findViewById(entry).performClick();
            // Reading the recorded intent removes it, so the next pass of the loop sees only the
            // start made by its own entry.
            Intent next = shadowOf(hub).getNextStartedActivity();
            // The recorded intent is passed on, so the screen gets any extras the hub set.
            ActivityController<? extends Activity> settings = Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup();
            settle(settings.get());
            save(settings.get().getClass().getSimpleName(), settings.get().getWindow().getDecorView());
            // Each settings screen is torn down before the next one is built, so only one is live
            // at a time.
            settings.pause().stop().destroy();
        }

        // A device holds these system settings, which the control center's tiles read.
        Settings.System.putInt(app.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 1);
        Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 30000);
        Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 128);

        // The system binds the accessibility service and the notification listener.
        ICenterService service = Robolectric.setupService(ICenterService.class);
        // setupService runs the creation steps but not the accessibility connect callback, so that
        // callback is called here directly.
        service.onServiceConnected();
        NoticeListener listener = Robolectric.setupService(NoticeListener.class);
        listener.onListenerConnected();
        // Advancing the main looper two seconds lets the work the service posted while connecting
        // run before the overlays are drawn.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        saveOverlays(service, "at rest");
        // A swipe down from the control handle opens the control center; one from the notice handle, the notice center.
        StartPathTest.swipe(service.controlEdge, service.screenHeight / 2);
        saveOverlays(service, "control center open");
        service.restoreControlCenter();
        // Another app posts a notification; the system hands it to the listener.
        String key = shadowOf(listener).addActiveNotification("com.example.mail", 1, new Notification.Builder(app, "mail")
                .setContentTitle("Lunch at noon").setContentText("See you at the usual place").build());
        // The shadow only lists the notification. The loop finds it by the key
        // addActiveNotification returned and delivers it through onNotificationPosted, as the
        // system would.
        for (StatusBarNotification posted : listener.getActiveNotifications()) {
            if (posted.getKey().equals(key)) listener.onNotificationPosted(posted);
        }
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        StartPathTest.swipe(service.noticeEdge, service.screenHeight / 2);
        saveOverlays(service, "notice center open");
        // A swipe to the right shows the widgets page, the clock and date centred over it.
        ((ViewPager) service.noticeCenterView.findViewById(R.id.viewPager)).setCurrentItem(0, false);
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        saveOverlays(service, "widgets page");
    }

    /** Draws the service's overlay windows (accessibility overlays), not the app's own activity windows. */
    private void saveOverlays(ICenterService service, String state) throws Exception {
        // This is the service's own WindowManager, the one its overlays were added to; its shadow
        // lists every added view.
        WindowManager wm = (WindowManager) service.getSystemService(WindowManager.class);
        for (View window : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) {
            WindowManager.LayoutParams params = (WindowManager.LayoutParams) window.getLayoutParams();
            // Only accessibility overlays are drawn. Windows of zero width are skipped because
            // Bitmap.createBitmap rejects a zero width.
            if (params.type == WindowManager.LayoutParams.TYPE_ACCESSIBILITY_OVERLAY && window.getWidth() > 0) {
                // The labels assume three overlays: any window that is neither controlCenterView
                // nor controlEdgeView is named notice-handle. save() keeps only the text before
                // the first space, e.g. "overlay-centers (at rest, WxH)" becomes the file
                // NN-overlay-centers.png.
                save("overlay-" + (window == service.controlCenterView ? "centers" : window == service.controlEdgeView
                        ? "control-handle" : "notice-handle") + " (" + state + ", " + window.getWidth() + "x" + window.getHeight() + ")", window);
            }
        }
    }

    /** Lets the screen's animations and timers run, draws it, and goes on to each activity of the app it starts. */
    private ActivityController<? extends Activity> follow(ActivityController<? extends Activity> controller) throws Exception {
        // Each pass saves the current activity, then moves on to the activity it started when that
        // one is in the same package. The loop ends at the first screen that starts nothing inside
        // the app.
        while (true) {
            Activity activity = controller.get();
            // Ten seconds of main-looper time lets delayed posts such as a splash timer fire
            // before the screen is drawn.
            ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
            settle(activity);
            save(activity.getClass().getSimpleName(), activity.getWindow().getDecorView());
            // The application's shadow is checked first, then the activity's, because a start is
            // recorded on whichever context called startActivity.
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next == null) {
                next = shadowOf(activity).getNextStartedActivity();
            }
            // A start with no component or one aimed at another package ends the walk; it is only
            // printed, never built.
            if (next == null || next.getComponent() == null
                    || !next.getComponent().getPackageName().equals(activity.getPackageName())) {
                if (next != null) System.out.println("  asks the system for " + next);
                return controller;
            }
            // The previous controller is not paused or destroyed, so earlier activities stay alive
            // for the rest of the walk.
            controller = Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup();
        }
    }

    /** Runs a frame's pre-draw pass, gives image loads on their own threads (Glide) a moment, and runs what they post back. */
    private static void settle(Activity activity) throws InterruptedException {
        // Five rounds of pre-draw, a 100 ms real sleep and a one-second idle give background
        // threads about half a second of wall time. Thread.sleep is needed because those threads
        // run on real time, not on the looper's clock; idleMainLooper then runs whatever they
        // posted back.
        for (int i = 0; i < 5; i++) {
            activity.getWindow().getDecorView().getViewTreeObserver().dispatchOnPreDraw();
            Thread.sleep(100);
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        }
    }

    private void save(String name, View view) throws Exception {
        // The bitmap takes the view's laid-out size, so the view must already be measured and laid
        // out with a non-zero width and height.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // The number has two digits and only the first word of the name is kept, e.g. a third save
        // named "SettingsActivity" becomes 03-SettingsActivity.png.
        File file = new File(screens, String.format("%02d-%s.png", ++shot, name.split(" ")[0]));
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value of 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The full name, state included, is printed here even though the file name keeps only its
        // first word.
        System.out.println(name + " -> " + file);
    }
}
