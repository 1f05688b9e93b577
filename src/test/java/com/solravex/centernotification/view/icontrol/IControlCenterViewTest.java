/*
 * Exercises the control center panel through real touch events on its tiles and sliders. The panel
 * is inflated from the same layout the service uses and attached in an overlay window. Each test
 * first prepares system state (permissions, settings, media sessions, stored controls) and then
 * calls openPanel, which attaches the panel, resets its controls and shows it. Taps, long presses
 * and drags are synthetic MotionEvents followed by idling the main looper, so posted handlers and
 * animations finish. tearDown releases the panel, so every test opens one.
 */
package com.solravex.centernotification.view.icontrol;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.media.session.MediaSessionManager;
import android.media.session.PlaybackState;
import android.os.Process;
import android.os.SystemClock;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.solravex.centernotification.R;
import com.solravex.centernotification.controller.activity.RequestRecordPermissionActivity;
import com.solravex.centernotification.controller.service.NoticeListener;
import com.solravex.centernotification.view.icontrol.groupapp.CalculatorView;
import com.solravex.centernotification.view.icontrol.groupapp.CustomControlImageView;
import com.solravex.centernotification.view.icontrol.groupsetting.SettingView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.lang.reflect.Proxy;
import java.time.Duration;

import unnamed.ControlConfig;
import unnamed.MediaPlaybackHelper;

@RunWith(RobolectricTestRunner.class)
public class IControlCenterViewTest {
    private Application app;
    private IControlCenterView panel;
    /**
     * Counts both onClose and onOpenSettings calls; JUnit 4 makes a fresh instance per test, so it
     * starts at zero each time.
     */
    private int closes;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Lists NoticeListener among the enabled notification listeners before any panel is built.
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                new ComponentName(app, NoticeListener.class).flattenToString());
        // the helper keeps the audio service of the first test's application
        ReflectionHelpers.setStaticField(MediaPlaybackHelper.class, "instance", null);
    }

    @After
    public void tearDown() {
        // Releases whatever the panel registered while open; panel is null only if a test never
        // opened one, and then this throws.
        panel.release();
    }

    /**
     * Builds the panel as ICenterService does (control_center in an overlay window) and opens it.
     */
    private void openPanel() {
        // 1080 by 1920 pixels is the portrait window used by every test except the landscape one.
        openPanel(1080, 1920);
    }

    private void openPanel(int width, int height) {
        View overlay = LayoutInflater.from(app).inflate(R.layout.control_center, null);
        panel = overlay.findViewById(R.id.control_center);
        // Both callbacks bump the same counter, so assertions on closes can't tell a close from an
        // open-settings request.
        panel.setOnCloseControlCenterListener(new IControlCenterView.ControlCenterCloseListener() {
            @Override
            public void onClose() {
                closes++;
            }

            @Override
            public void onOpenSettings() {
                closes++;
            }
        });
        panel.setVisibility(View.VISIBLE);
        // The window is given an explicit pixel size so the panel lays out at that size; the short
        // idle lets attach and first layout run before the controls are reset.
        app.getSystemService(WindowManager.class).addView(overlay, new WindowManager.LayoutParams(width, height,
                WindowManager.LayoutParams.TYPE_ACCESSIBILITY_OVERLAY, 0, PixelFormat.TRANSLUCENT));
        idle(10);
        panel.resetControls();
        // showWithProgress is called with 0.5, and the second of idle lets anything it starts
        // finish before a test touches the panel.
        panel.showWithProgress(0.5f);
        idle(1000);
    }

    private void idle(long millis) {
        // idleFor advances the paused looper's clock and runs every task due within that time,
        // including delayed posts such as long-press checks.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private void touch(View view, int action, float y) {
        long t = SystemClock.uptimeMillis();
        // Each event sits at the horizontal centre of the view at the given y, with down time and
        // event time both now and meta state 0.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, view.getWidth() / 2f, y, 0));
    }

    private void tap(View view) {
        // y = 1 keeps the touch just inside the view's top edge; the idle after the up lets the
        // click handler and anything it posts run.
        touch(view, MotionEvent.ACTION_DOWN, 1);
        touch(view, MotionEvent.ACTION_UP, 1);
        idle(1000);
    }

    private void touchOutside() {
        View root = panel.findViewById(R.id.root);
        // Touches the root 200 px above its bottom edge, a point the tests expect to hit no tile.
        // With a sub-panel open this dismisses it; with none open it closes the panel, which the
        // last drag test counts.
        touch(root, MotionEvent.ACTION_DOWN, root.getHeight() - 200);
        idle(1000);
    }

    private void longPress(View view) {
        touch(view, MotionEvent.ACTION_DOWN, 1);
        // A full second between down and up is longer than the platform long-press timeout, so the
        // view's long-press handling fires before the up arrives.
        idle(1000);
        touch(view, MotionEvent.ACTION_UP, 1);
        idle(1000);
    }

    private int drawableOf(View view) {
        // Returns the resource id the ImageView's current drawable was created from, as the
        // Robolectric shadow records it, so tiles can be compared by icon.
        return shadowOf(((android.widget.ImageView) view).getDrawable()).getCreatedFromResId();
    }

    private <T extends View> T find(ViewGroup group, Class<T> type) {
        // Depth-first search that returns the first view of the given type in child order, or null
        // when there is none.
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (type.isInstance(child)) return type.cast(child);
            if (child instanceof ViewGroup) {
                T found = find((ViewGroup) child, type);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void theBluetoothTileSwitchesTheAdapterOrAsksForThePermissionFirst() {
        openPanel();
        View tile = panel.findViewById(R.id.bluetooth_action);
        View status = panel.findViewById(R.id.imgBluetooth);
        // With the grant held, two taps switch the adapter on and then off, updating the tile icon
        // and the status icon each time, and start no activity.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        tap(tile);
        assertTrue(BluetoothAdapter.getDefaultAdapter().isEnabled());
        assertEquals(R.drawable.ic_bluetooth_on, drawableOf(tile));
        assertEquals(View.VISIBLE, status.getVisibility());
        tap(tile);
        assertFalse(BluetoothAdapter.getDefaultAdapter().isEnabled());
        assertEquals(R.drawable.ic_bluetooth_off, drawableOf(tile));
        assertEquals(View.GONE, status.getVisibility());
        assertNull(shadowOf(app).getNextStartedActivity());

        // Once the grant is denied, a tap starts RequestRecordPermissionActivity asking for
        // exactly BLUETOOTH_CONNECT and leaves the adapter off.
        shadowOf(app).denyPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        tap(tile);
        Intent asked = shadowOf(app).getNextStartedActivity();
        assertEquals(RequestRecordPermissionActivity.class.getName(), asked.getComponent().getClassName());
        assertArrayEquals(new String[]{Manifest.permission.BLUETOOTH_CONNECT},
                asked.getStringArrayExtra(RequestRecordPermissionActivity.EXTRA_PERMISSIONS));
        assertFalse(BluetoothAdapter.getDefaultAdapter().isEnabled());
    }

    @Test
    public void anAppTileOpensItsAppAndTheCalculatorFallsBackToAToast() {
        String notes = "com.example.notes";
        ComponentName main = new ComponentName(notes, notes + ".Main");
        // A launchable main activity is registered for the notes package so the package manager
        // resolves a launcher Intent for it.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, launcher);
        // Stored controls decide which app tiles the panel builds: a calculator tile and an app
        // tile for the notes package.
        ControlConfig.getInstance(app).saveControls(new String[]{"Calculator", notes});
        openPanel();

        // No calculator resolves in the test package manager, so the tile shows a toast and still
        // closes the panel once.
        tap(find(panel, CalculatorView.class));
        assertEquals("Application not found", ShadowToast.getTextOfLatestToast());
        assertEquals(1, closes);

        // The app tile starts the registered main activity and closes the panel a second time.
        tap(find(panel, CustomControlImageView.class));
        assertEquals(main, shadowOf(app).getNextStartedActivity().getComponent());
        assertEquals(2, closes);
    }

    @Test
    public void theRotationTileLocksRotationAndTheStatusRowShowsTheLock() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_SETTINGS);
        // Auto-rotation starts on, so a tap on the rotation tile must write 0 and show the lock
        // icon in the status row.
        Settings.System.putInt(app.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 1);
        openPanel();

        tap(panel.findViewById(R.id.rotate_view));

        assertEquals(0, Settings.System.getInt(app.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, -1));
        assertEquals(View.VISIBLE, panel.findViewById(R.id.imgLockRotate).getVisibility());
    }

    @Test
    public void theSilentTileSwitchesDoNotDisturb() {
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        // With policy access granted, a tap on the tile switches the interruption filter to
        // priority and gives the tile the white rounded background.
        shadowOf(nm).setNotificationPolicyAccessGranted(true);
        openPanel();

        tap(panel.findViewById(R.id.silent_view));

        assertEquals(NotificationManager.INTERRUPTION_FILTER_PRIORITY, nm.getCurrentInterruptionFilter());
        assertEquals(R.drawable.background_boder_radius_white,
                shadowOf(panel.findViewById(R.id.silent_view).getBackground()).getCreatedFromResId());
    }

    @Test
    public void aScreenTimeoutPresetWritesTheSettingAndTheTileShowsIt() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_SETTINGS);
        openPanel();

        // A long press opens the timeout presets. Clicking the one-minute preset writes 60000 ms
        // at once, and after the sub-panel is dismissed the tile reads 1 min.
        longPress(panel.findViewById(R.id.screen_timeout_action));
        assertEquals(View.VISIBLE, panel.findViewById(R.id.screen_timeout_layout).getVisibility());
        panel.findViewById(R.id.timeout_1m).performClick();
        assertEquals(60000, Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 0));

        touchOutside();
        assertEquals(View.GONE, panel.findViewById(R.id.screen_timeout_layout).getVisibility());
        assertEquals("1 min", ((TextView) panel.findViewById(R.id.tv_timeout)).getText().toString());
    }

    private void drag(View bar) {
        // Down at the bar's bottom edge, then a move and an up at its middle, so the tests expect
        // the slider to end at half its range.
        touch(bar, MotionEvent.ACTION_DOWN, bar.getHeight());
        touch(bar, MotionEvent.ACTION_MOVE, bar.getHeight() / 2f);
        touch(bar, MotionEvent.ACTION_UP, bar.getHeight() / 2f);
    }

    @Test
    public void theSlidersWriteBrightnessAndVolumeAndALongPressExpandsThem() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_SETTINGS);
        AudioManager audio = app.getSystemService(AudioManager.class);
        // Both streams start at zero, so the drag's effect is measurable and the expanded panel's
        // alarm icon shows mute.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
        audio.setStreamVolume(AudioManager.STREAM_ALARM, 0, 0);
        openPanel();

        drag(panel.findViewById(R.id.seek_bar_brightness));
        // 127 with a delta of 2 is half of the 0 to 255 brightness range, allowing for rounding;
        // the drag must also switch brightness to manual mode.
        assertEquals(127, Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 0), 2);
        assertEquals(Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL,
                Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, -1));
        longPress(panel.findViewById(R.id.seek_bar_brightness));
        assertEquals(View.VISIBLE, panel.findViewById(R.id.brightness_expand).getVisibility());
        // Dismisses the brightness expansion before the volume bar is dragged.
        touchOutside();

        drag(panel.findViewById(R.id.seekbar_volume));
        int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // A delta of 1 allows one step of rounding around half of the stream's maximum.
        assertEquals(max / 2f, audio.getStreamVolume(AudioManager.STREAM_MUSIC), 1);
        longPress(panel.findViewById(R.id.seekbar_volume));
        assertEquals(View.VISIBLE, panel.findViewById(R.id.volume_expand).getVisibility());
        assertEquals(R.drawable.ic_volume_black_mute, drawableOf(panel.findViewById(R.id.iconAlarm)));
    }

    @Test
    public void theMusicTileSendsAMediaKeyToThePlayingSession() throws Exception {
        // a session binder that records the media buttons sent to it
        final int[] key = {0};
        // ISessionController is hidden platform API, so it is looked up by name and implemented
        // with a dynamic proxy.
        Class<Object> binderType = (Class<Object>) Class.forName("android.media.session.ISessionController");
        // Every call is scanned for a key-down KeyEvent argument, whose key code is recorded.
        // Return values default to true, 0 or 0L, and null otherwise, so the controller's calls
        // succeed.
        Object binder = Proxy.newProxyInstance(binderType.getClassLoader(), new Class<?>[]{binderType}, (proxy, method, args) -> {
            for (Object arg : args == null ? new Object[0] : args) {
                if (arg instanceof KeyEvent && ((KeyEvent) arg).getAction() == KeyEvent.ACTION_DOWN) {
                    key[0] = ((KeyEvent) arg).getKeyCode();
                }
            }
            Class<?> type = method.getReturnType();
            if (type == boolean.class) return true;
            if (type == int.class) return 0;
            return type == long.class ? (Object) 0L : null;
        });
        // The token is built through its hidden constructor around the proxy, passing 0 for its
        // int argument, so the controller's transport calls reach the recording proxy.
        MediaController controller = new MediaController(app, ReflectionHelpers.callConstructor(MediaSession.Token.class,
                ClassParameter.from(int.class, 0), ClassParameter.from(binderType, binder)));
        // The controller gets a package name and a playing state and is registered as active, so
        // the panel finds it as the playing session.
        shadowOf(controller).setPackageName("com.example.player");
        shadowOf(controller).setPlaybackState(new PlaybackState.Builder()
                .setState(PlaybackState.STATE_PLAYING, 0, 1).build());
        shadowOf(app.getSystemService(MediaSessionManager.class)).addController(controller);
        openPanel();

        // The next button must dispatch KEYCODE_MEDIA_NEXT to that session.
        tap(panel.findViewById(R.id.next_action));

        assertEquals(KeyEvent.KEYCODE_MEDIA_NEXT, key[0]);
    }

    @Test
    public void aStyleChangeInflatesTheOtherLayout() {
        openPanel();
        View gridBefore = panel.findViewById(R.id.rc_app_control);

        // Setting style_control to 1 and broadcasting the change makes the panel rebuild. The grid
        // found afterwards must be a new view whose layout manager lays out in reverse.
        new unnamed.AppPreferences(app).putInt("style_control", 1);
        app.sendBroadcast(new Intent("broadcast_change_control_custom"));
        idle(100);

        RecyclerView grid = panel.findViewById(R.id.rc_app_control);
        assertTrue(grid != gridBefore);
        assertTrue(((GridLayoutManager) grid.getLayoutManager()).getReverseLayout());
    }

    @Test
    @Config(qualifiers = "w780dp-h360dp-land")
    public void inLandscapeTheGridScrollsSidewaysInThreeRowsAndEveryTileFitsTheScreen() {
        DisplayMetrics screen = app.getResources().getDisplayMetrics();
        // The window takes the full pixel size of the 780 by 360 dp landscape screen the
        // qualifiers set.
        openPanel(screen.widthPixels, screen.heightPixels);

        GridLayoutManager grid = (GridLayoutManager) ((RecyclerView) panel.findViewById(R.id.rc_app_control)).getLayoutManager();
        // In landscape the app grid has three spans and scrolls horizontally, and each listed
        // tile's top and bottom on screen must lie within the screen height.
        assertEquals(3, grid.getSpanCount());
        assertEquals(GridLayoutManager.HORIZONTAL, grid.getOrientation());
        for (int id : new int[]{R.id.screen_timeout_action, R.id.seekbar_brightness_control, R.id.seekbar_volume_control, R.id.rc_app_control}) {
            int[] at = new int[2];
            View tile = panel.findViewById(id);
            tile.getLocationOnScreen(at);
            assertTrue(at[1] >= 0 && at[1] + tile.getHeight() <= screen.heightPixels);
        }
    }

    @Test
    public void draggingEitherHandleOrTouchingOutsideCloses() {
        openPanel();
        View bottom = panel.findViewById(R.id.actionTouchCloseControl);
        // The bottom handle is dragged up by 30 px and the top handle down by 30 px; each drag
        // closes once, and a touch outside closes a third time.
        touch(bottom, MotionEvent.ACTION_DOWN, 40);
        touch(bottom, MotionEvent.ACTION_MOVE, 10);
        touch(bottom, MotionEvent.ACTION_UP, 10);
        assertEquals(1, closes);

        View top = panel.findViewById(R.id.actionTouchCloseControl_top);
        touch(top, MotionEvent.ACTION_DOWN, 10);
        touch(top, MotionEvent.ACTION_MOVE, 40);
        touch(top, MotionEvent.ACTION_UP, 40);
        assertEquals(2, closes);

        touchOutside();
        assertEquals(3, closes);
    }

    // Tiles on plain input: a cancelled press, a missing grant, no listener, no Bluetooth

    /** The user takes back the WRITE_SETTINGS grant while a panel is open. */
    private void withdrawWriteSettings() {
        // Setting the WRITE_SETTINGS app op to errored takes the grant back while the manifest
        // permission stays granted, so only a check made at the moment of writing sees it missing.
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS,
                Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ERRORED);
    }

    @Test
    public void aCancelledPressOnTheTimeoutTileOpensNoPanel() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_SETTINGS);
        openPanel();
        View tile = panel.findViewById(R.id.screen_timeout_action);

        // A cancel before the long-press timeout must drop the pending long press, so the presets
        // stay hidden even after the idle.
        touch(tile, MotionEvent.ACTION_DOWN, 1);
        touch(tile, MotionEvent.ACTION_CANCEL, 1);
        idle(1000);

        assertEquals(View.GONE, panel.findViewById(R.id.screen_timeout_layout).getVisibility());
    }

    @Test
    public void aTimeoutPresetWithoutTheGrantAsksForItAndWritesNothing() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_SETTINGS);
        Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 30000);
        openPanel();
        // The presets are opened while the grant is held and it is withdrawn afterwards. The click
        // must then leave 30000 in place and request WRITE_SETTINGS instead.
        longPress(panel.findViewById(R.id.screen_timeout_action));
        withdrawWriteSettings();

        panel.findViewById(R.id.timeout_1m).performClick();

        assertEquals(30000, Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 0));
        Intent asked = shadowOf(app).getNextStartedActivity();
        assertArrayEquals(new String[]{Manifest.permission.WRITE_SETTINGS},
                asked.getStringArrayExtra(RequestRecordPermissionActivity.EXTRA_PERMISSIONS));
    }

    @Test
    public void theBrightnessPanelWithoutTheGrantAsksForItAndWritesNothing() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_SETTINGS);
        Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
        Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 50);
        openPanel();
        // Follows the same order as the timeout case: the expanded brightness panel opens with the
        // grant held, and neither the slider drag nor the auto-brightness action may then write
        // anything.
        longPress(panel.findViewById(R.id.seek_bar_brightness));
        withdrawWriteSettings();

        drag(panel.findViewById(R.id.seekbar_brightness));
        panel.findViewById(R.id.ll_auto_brightness_action).performClick();

        assertEquals(50, Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 0));
        assertEquals(Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL,
                Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, -1));
        assertArrayEquals(new String[]{Manifest.permission.WRITE_SETTINGS},
                shadowOf(app).getNextStartedActivity().getStringArrayExtra(RequestRecordPermissionActivity.EXTRA_PERMISSIONS));
    }

    @Test
    public void theDataAndWifiTilesTapSafelyWithNoSettingListener() {
        openPanel();
        // Clearing the setting listener leaves the data and wifi tiles nobody to forward to; taps
        // must not throw and must not close the panel.
        find(panel, SettingView.class).setOnSettingListener(null);

        tap(panel.findViewById(R.id.data_action));
        tap(panel.findViewById(R.id.wifi_action));

        assertEquals(0, closes);
    }

    @Test
    public void withoutBluetoothTheTileShowsOffAndATapSwitchesNothing() {
        // With Bluetooth reported unsupported, the tile shows off and a tap starts no permission
        // request even though the grant is held.
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        openPanel();
        View tile = panel.findViewById(R.id.bluetooth_action);
        assertEquals(R.drawable.ic_bluetooth_off, drawableOf(tile));

        tap(tile);

        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
