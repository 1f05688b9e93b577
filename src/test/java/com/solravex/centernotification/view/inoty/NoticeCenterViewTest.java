/*
 * Exercises the notice center inflated from the control center layout in an overlay window. It is
 * fed by a NoticeListener service whose shadow holds the active notifications. post adds a
 * notification to the shadow and then delivers it through onNotificationPosted, so the center's
 * list, grouping and clear actions can be checked against the listener's active set. AsyncTasks
 * run inline, so background work the center starts finishes within the call. tearDown releases the
 * center and clears NoticeStore, so one test's notices don't reach the next.
 */
package com.solravex.centernotification.view.inoty;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.media.MediaMetadata;
import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.media.session.MediaSessionManager;
import android.media.session.PlaybackState;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.solravex.centernotification.R;
import com.solravex.centernotification.controller.service.NoticeListener;
import com.solravex.centernotification.view.SwipeMenuLayout;
import com.solravex.centernotification.view.icontrol.MusicAndSliderGroupsTest;
import com.solravex.centernotification.view.inoty.base.ImageBackgroundItemView;
import com.solravex.centernotification.view.inoty.notify.ButtonBlurView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Set;

import unnamed.NoticeStore;

@RunWith(RobolectricTestRunner.class)
public class NoticeCenterViewTest {
    private Application app;
    private NoticeListener listener;
    private NoticeCenterView center;
    private boolean closed;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Runnable::run makes AsyncTasks execute on the calling thread, so work done through them
        // completes before the next assert.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // notification access, as the permission screen has the user grant it
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                new ComponentName(app, NoticeListener.class).flattenToString());
        // The listener exists before any center is built, so posts can be delivered to it from the
        // first one on.
        listener = Robolectric.setupService(NoticeListener.class);
    }

    @After
    public void tearDown() {
        if (center != null) {
            center.release();
        }
        // NoticeStore is a singleton that outlives the test; clearing it keeps grouped notices
        // from carrying over.
        NoticeStore.getInstance().clear();
    }

    /**
     * Builds the center as ICenterService does (control_center in an overlay window) and lets the
     * edge drag go with the center fully in view.
     */
    private void openCenter() {
        View overlay = LayoutInflater.from(app).inflate(R.layout.control_center, null);
        center = overlay.findViewById(R.id.notice_center);
        center.setVisibility(View.VISIBLE);
        center.setOnCloseNoticeCenterListener(() -> closed = true);
        app.getSystemService(WindowManager.class).addView(overlay, new WindowManager.LayoutParams(-1, -1,
                WindowManager.LayoutParams.TYPE_ACCESSIBILITY_OVERLAY, 0, PixelFormat.TRANSLUCENT));
        // Runs every pending task so the overlay is laid out before the snap back.
        shadowOf(getMainLooper()).idle();
        // -100 is the release offset passed to the snap back; a second of idle lets its animation
        // finish before any test reads positions.
        center.animateSnapBackY(-100);
        idle(1000);
    }

    private void idle(long millis) {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private StatusBarNotification post(String pkg, int id, String title) {
        // Each content intent's action is open. followed by the title, so a started activity shows
        // which notice was tapped. The request code id keeps the PendingIntents of different
        // notices distinct.
        Notification notification = new Notification.Builder(app, "c").setContentTitle(title)
                .setContentText("text of " + title)
                .setContentIntent(PendingIntent.getActivity(app, id, new Intent("open." + title), PendingIntent.FLAG_IMMUTABLE))
                .build();
        // The shadow returns the key it gave the notice. The loop finds the matching
        // StatusBarNotification among the active ones and delivers it through
        // onNotificationPosted; it returns null if none matches.
        String key = shadowOf(listener).addActiveNotification(pkg, id, notification);
        idle(10);
        for (StatusBarNotification sbn : listener.getActiveNotifications()) {
            if (sbn.getKey().equals(key)) {
                listener.onNotificationPosted(sbn);
                idle(100);
                return sbn;
            }
        }
        return null;
    }

    private RecyclerView list() {
        return center.findViewById(R.id.rcvNoty);
    }

    private String text(int position, int id) {
        // Reads a text view from the row bound at an adapter position; it throws if that row isn't
        // bound, so callers idle first.
        return ((TextView) list().findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    @Test
    public void postedNoticesAppearGroupedByAppAndARemovedOneGoesAway() {
        openCenter();
        // Two mail notices and one chat notice make two groups.
        post("com.example.mail", 1, "Mail 1");
        post("com.example.mail", 2, "Mail 2");
        StatusBarNotification chat = post("com.example.chat", 3, "Chat");

        assertEquals(2, list().getAdapter().getItemCount());
        assertEquals("Chat", text(0, R.id.tv_title));
        assertEquals("Mail 2", text(1, R.id.tv_title));
        assertEquals("2 more notifications", text(1, R.id.tv_number_notice));

        // Removing the chat notice through the listener drops its group and leaves mail at
        // position 0.
        listener.onNotificationRemoved(chat);
        idle(100);

        assertEquals(1, list().getAdapter().getItemCount());
        assertEquals("Mail 2", text(0, R.id.tv_title));
    }

    @Test
    public void aNoticeWithATitleShowsItInTheRowThatANoticeWithoutOneUsedBefore() {
        openCenter();
        // A null title hides the title view. The next notice in the same group reuses that row,
        // which must show the view again with the new title.
        post("com.example.mail", 1, null);
        assertEquals(View.GONE, list().findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_title).getVisibility());

        post("com.example.mail", 2, "Mail 2");
        View title = list().findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_title);
        assertEquals(View.VISIBLE, title.getVisibility());
        assertEquals("Mail 2", text(0, R.id.tv_title));
    }

    @Test
    public void aTappedGroupOpensIntoItsNoticesAndASwipedOpenClearCancelsOne() {
        openCenter();
        post("com.example.mail", 1, "Mail 1");
        post("com.example.mail", 2, "Mail 2");

        // Clicking expand on a group of two opens its nested list; its second row holds the older
        // notice, Mail 1.
        list().findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.expand).performClick();
        idle(1000);
        RecyclerView notices = list().findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.list_notice);
        assertEquals(View.VISIBLE, ((View) notices.getParent()).getVisibility());
        assertEquals(2, notices.getAdapter().getItemCount());
        View row = notices.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("Mail 1", ((TextView) row.findViewById(R.id.tv_title)).getText().toString());

        SwipeMenuLayout swipe = row.findViewById(R.id.swipe_layout);
        long t = SystemClock.uptimeMillis();
        // A leftward swipe from x 250 to 100 in two moves must open the row's right menu fully,
        // with scrollX equal to the menu width, before the up. The menu's delete action then
        // cancels just that notice.
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 250, 20, 0));
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 200, 20, 0));
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_MOVE, 100, 20, 0));
        assertEquals(swipe.getRightMenuWidths(), swipe.getScrollX());
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 100, 20, 0));
        row.findViewById(R.id.tv_delete_all).performClick();

        assertEquals(1, listener.getActiveNotifications().length);
        assertEquals("Mail 2", listener.getActiveNotifications()[0].getNotification().extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void clearAllCancelsTheNotices() {
        openCenter();
        post("com.example.mail", 1, "Mail 1");
        post("com.example.chat", 2, "Chat");

        // Clear all must cancel every active notice and empty the list.
        center.findViewById(R.id.clearAllNoty_blur).performClick();
        idle(100);

        assertEquals(0, listener.getActiveNotifications().length);
        assertEquals(0, list().getAdapter().getItemCount());
    }

    @Test
    public void tappingANoticeSendsItsContentIntentAndClosesTheCenter() {
        openCenter();
        post("com.example.mail", 1, "Mail 1");

        // For a group holding a single notice, expand sends the notice's content intent and closes
        // the center.
        list().findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.expand).performClick();
        idle(1000);

        assertEquals("open.Mail 1", shadowOf(app).getNextStartedActivity().getAction());
        assertTrue(closed);
    }

    @Test
    public void aPressOnTheFlashButtonThatTheSwipingPagerCancelsDoesNotToggleTheFlash() {
        openCenter();
        View flash = center.findViewById(R.id.actionFlash_blur);
        long t = SystemClock.uptimeMillis();
        // The cancel arrives 50 ms after the down; after two seconds no toast may have appeared
        // and the button must be back at scale 1.
        flash.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        flash.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_CANCEL, 10, 10, 0));
        idle(2000);

        // the toggle would tell with a toast that this device has no flash
        assertNull(ShadowToast.getLatestToast());
        assertEquals(1f, flash.getScaleX(), 0.01f);
    }

    @Test
    public void aHeldPressOnTheFlashButtonSettlesFiresOnceAndScalesBackOnRelease() {
        openCenter();
        View flash = center.findViewById(R.id.actionFlash_blur);
        long t = SystemClock.uptimeMillis();
        flash.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // One task at a time, so an animation that keeps starting itself can't hold the test:
        // the press settles within its first second, and the second one runs (almost) no frame.
        int tasks = 0;
        // The first loop runs tasks until a second of uptime has passed or 200 tasks have run, and
        // settled records how many ran. The second loop may then run at most 9 more in the next
        // second, and exactly one toast shows the press fired once.
        while (SystemClock.uptimeMillis() < t + 1000 && tasks++ < 200) {
            shadowOf(getMainLooper()).runOneTask();
        }
        int settled = tasks;
        while (SystemClock.uptimeMillis() < t + 2000 && tasks++ < 400) {
            shadowOf(getMainLooper()).runOneTask();
        }
        assertTrue(tasks - settled < 10);
        assertEquals(1, ShadowToast.shownToastCount());

        // Releasing at t + 2000 must scale the button back to 1 without firing again.
        flash.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_UP, 10, 10, 0));
        idle(1000);
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals(1f, flash.getScaleX(), 0.01f);
    }

    @Test
    public void theClockShowsTheTimeIn24HoursOrIn12HoursWithTheMarker() {
        openCenter();
        TextView time = center.findViewById(R.id.tvTime);
        TextView marker = center.findViewById(R.id.tvTime_ap);
        // By default the clock uses 24-hour HH:mm with an empty marker.
        assertEquals(new SimpleDateFormat("HH:mm").format(System.currentTimeMillis()), time.getText().toString());
        assertEquals("", marker.getText().toString());

        // Setting enable_time_12_hours in app_preferences and sending a time tick switches the
        // clock to hh:mm with the AM/PM marker.
        app.getSharedPreferences("app_preferences", 0).edit().putBoolean("enable_time_12_hours", true).commit();
        app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        idle(10);

        assertEquals(new SimpleDateFormat("hh:mm").format(System.currentTimeMillis()), time.getText().toString());
        assertEquals(new SimpleDateFormat("a").format(System.currentTimeMillis()), marker.getText().toString());
    }

    @Test
    public void theMusicCardShowsThePlayingSession() {
        // playMusic registers a playing session and reports music active; its title and artist
        // must appear on the visible music card once the center opens.
        shadowOf(playMusic()).setMetadata(new MediaMetadata.Builder()
                .putString(MediaMetadata.METADATA_KEY_TITLE, "Song").putString(MediaMetadata.METADATA_KEY_ARTIST, "Band").build());

        openCenter();

        View music = center.findViewById(R.id.noty_music_view);
        assertEquals(View.VISIBLE, music.getVisibility());
        assertEquals("Song", ((TextView) music.findViewById(R.id.title_expand)).getText().toString());
        assertEquals("Band", ((TextView) music.findViewById(R.id.artist_expand)).getText().toString());
    }

    @Test
    public void draggingTheBarUpClosesTheCenter() {
        openCenter();
        View bar = center.findViewById(R.id.actionTouchCloseNoty);
        long t = SystemClock.uptimeMillis();
        // Dragging the close bar up by 100 px and idling closes the center: isOpen is cleared and
        // the center rests one full height above its place.
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 400, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 300, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 300, 0));
        idle(1000);

        assertTrue(closed);
        assertFalse(NoticeCenterView.isOpen);
        assertEquals(-center.getHeight(), center.getTranslationY(), 0.5f);
    }

    /**
     * Plays a smooth page change to its end. The test window never draws, so the pager's scroll is
     * stepped here as each frame's draw would.
     */
    private void settleOn(ViewPager pager, int page) {
        // Sixty steps of 16 ms, about a second, with computeScroll after each, carry the scroller
        // to its end; the final idle lets page-change callbacks and anything they post run.
        pager.setCurrentItem(page, true);
        for (int i = 0; i < 60; i++) {
            idle(16);
            pager.computeScroll();
        }
        idle(2000);
    }

    @Test
    public void onlyASettleOnTheCameraPageOpensTheCamera() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        openCenter();
        ViewPager pager = center.findViewById(R.id.viewPager);

        // Settling on page 0 starts nothing and leaves the center open.
        settleOn(pager, 0);
        assertNull(shadowOf(app).getNextStartedActivity());
        assertTrue(NoticeCenterView.isOpen);

        // With the camera grant held, settling on page 2 starts the still-image camera and closes
        // the center.
        settleOn(pager, 2);
        assertEquals(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA, shadowOf(app).getNextStartedActivity().getAction());
        assertFalse(NoticeCenterView.isOpen);
    }

    @Test
    public void whileTheSearchIsOpenASidewaysSwipeLeavesThePage() {
        openCenter();
        post("com.example.mail", 1, "Mail 1");
        ViewPager pager = center.findViewById(R.id.viewPager);
        int scroll = pager.getScrollX();
        // action_show_search opens the search; a leftward swipe of 200 px must then leave the
        // pager's scroll and its page 1 unchanged.
        app.sendBroadcast(new Intent("action_show_search"));
        idle(10);

        long t = SystemClock.uptimeMillis();
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 100, 0));
        for (int x = 280; x >= 100; x -= 20) {
            // t += 16 gives each move its own time, 16 ms after the previous one, and the up comes
            // 16 ms after the last move.
            pager.dispatchTouchEvent(MotionEvent.obtain(t, t += 16, MotionEvent.ACTION_MOVE, x, 100, 0));
        }
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 16, MotionEvent.ACTION_UP, 100, 100, 0));
        idle(1000);

        assertEquals(scroll, pager.getScrollX());
        assertEquals(1, pager.getCurrentItem());
    }

    // Music card, blurred rows: the card and its session across reopenings of the center.

    private MediaController playMusic() {
        // The controller wraps a new session's token; setIsMusicActive makes AudioManager report
        // music playing as well.
        MediaController controller = new MediaController(app, new MediaSession(app, "player").getSessionToken());
        shadowOf(controller).setPlaybackState(new PlaybackState.Builder()
                .setState(PlaybackState.STATE_PLAYING, 0, 1).build());
        shadowOf(app.getSystemService(MediaSessionManager.class)).addController(controller);
        shadowOf(app.getSystemService(AudioManager.class)).setIsMusicActive(true);
        return controller;
    }

    private void reopenCenter() {
        // animateSlideUp(0) closes the center and the snap back opens it again, each followed by a
        // second of idle.
        center.animateSlideUp(0);
        idle(1000);
        center.animateSnapBackY(-100);
        idle(1000);
    }

    @Test
    public void reopeningTheCenterAddsNoSessionListenerNorCallbackOnThePlayingSession() {
        MediaController controller = playMusic();
        openCenter();
        // The listener set is static, so its size is taken before two reopenings and compared
        // after them; equal counts mean reopening registered nothing new.
        Set<?> sessionListeners = MusicAndSliderGroupsTest.sessionListeners();
        int listeners = sessionListeners.size();
        int callbacks = shadowOf(controller).getCallbacks().size();

        reopenCenter();
        reopenCenter();
        assertEquals(listeners, sessionListeners.size());
        assertEquals(callbacks, shadowOf(controller).getCallbacks().size());
    }

    @Test
    public void aBlurredButtonAskedForItsBlurBeforeItsLayoutShowsItOnceLaidOut() {
        openCenter();
        // The group and translation are set while the button has no size yet; once it is laid out
        // at 100 by 100, its background bitmap must be 100 high.
        ButtonBlurView button = new ButtonBlurView(app);
        button.setViewGroup(center);
        button.setTranslationX(0);
        button.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        button.layout(0, 0, 100, 100);

        assertEquals(100, button.backgroundView.getBitmap().getHeight());
    }

    @Test
    public void aBlurredRowBackgroundDrawsItsChildrenBeforeItsBitmapArrives() {
        ImageBackgroundItemView row = new ImageBackgroundItemView(app);
        // The row is its own item view and no background bitmap is ever supplied; drawing it must
        // still reach the child's onDraw.
        row.setItemView(row);
        boolean[] drawn = {false};
        row.addView(new View(app) {
            @Override
            protected void onDraw(Canvas canvas) {
                drawn[0] = true;
            }
        }, 10, 10);
        row.measure(View.MeasureSpec.makeMeasureSpec(10, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(10, View.MeasureSpec.EXACTLY));
        row.layout(0, 0, 10, 10);
        row.draw(new Canvas(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888)));

        assertTrue(drawn[0]);
    }
}
