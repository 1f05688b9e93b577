/*
 * Robolectric tests for the notice center's list adapter, run inside a real overlay window.
 * notice() stores notices in the shared NoticeStore singleton, and open() then shows them. It
 * grants notification access, inflates and adds the control-center layout, advances the main
 * looper around animateSnapBackY, and picks up the RecyclerView and its NoticeGroupAdapter. Tests
 * act on view holders found by adapter position and move the main looper on by time or by single
 * tasks.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Looper;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import androidx.recyclerview.widget.RecyclerView;

import com.solravex.centernotification.R;
import com.solravex.centernotification.controller.service.NoticeListener;
import com.solravex.centernotification.view.inoty.NoticeCenterView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class NoticeGroupAdapterTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set only by open(). tearDown releases it, so every test must call open() first or tearDown
     * throws on null.
     */
    private NoticeCenterView center;
    private RecyclerView list;
    private NoticeGroupAdapter adapter;

    @After
    public void tearDown() {
        center.release();
        // The store is a singleton shared across tests, so notices left in it would appear in the
        // next test's center.
        NoticeStore.getInstance().clear();
    }

    private void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Stores a notice of the app, newer than those stored before, as the listener does. */
    private void notice(String pkg, String title) {
        NoticeItem notice = new NoticeItem();
        notice.setPackageName(pkg);
        notice.setKey(pkg + title);
        notice.setTitle(title);
        // The post time is the store's size before the add, so notices get 0, 1, 2 in call order
        // and each is newer than the last.
        notice.setPostTime(NoticeStore.getInstance().notices.size());
        // The action carries the title, e.g. "open.Chat" for the title Chat, so a test can tell
        // from the started intent which notice opened.
        notice.setContentIntent(PendingIntent.getActivity(app, 0, new Intent("open." + title), PendingIntent.FLAG_IMMUTABLE));
        NoticeStore.getInstance().add(notice);
    }

    /** Opens the notice center in its overlay window, with notification access, on the stored notices. */
    private void open() {
        // Lists NoticeListener in the secure setting Android reads to decide which apps have
        // notification access.
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                new ComponentName(app, NoticeListener.class).flattenToString());
        View overlay = LayoutInflater.from(app).inflate(R.layout.control_center, null);
        center = overlay.findViewById(R.id.notice_center);
        center.setVisibility(View.VISIBLE);
        app.getSystemService(WindowManager.class).addView(overlay, new WindowManager.LayoutParams(-1, -1,
                WindowManager.LayoutParams.TYPE_ACCESSIBILITY_OVERLAY, 0, PixelFormat.TRANSLUCENT));
        idle(100);
        center.animateSnapBackY(-100);
        // A full second of looper time lets everything posted by the snap run and the list lay
        // out, so view holders exist when the tests look them up.
        idle(1000);
        list = center.findViewById(R.id.rcvNoty);
        adapter = (NoticeGroupAdapter) list.getAdapter();
    }

    private NoticeGroupAdapter.NoticeGroupViewHolder holder(int position) {
        return (NoticeGroupAdapter.NoticeGroupViewHolder) list.findViewHolderForAdapterPosition(position);
    }

    @Test
    public void aGroupBoundToExpandPlaysItOnceAndStaysExpanded() {
        notice("com.example.mail", "Mail 1");
        notice("com.example.mail", "Mail 2");
        open();
        NoticeGroup mail = adapter.notices.get(0);

        mail.setState(NoticeGroup.State.EXPAND);
        adapter.notifyItemChanged(0);
        // One task at a time, as a group that stays in EXPAND rebinds itself without end.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }

        assertEquals(NoticeGroup.State.EXPANDED, mail.getState());
        assertEquals(View.VISIBLE, holder(0).expandConstraint.getVisibility());
    }

    @Test
    public void aRowBoundAgainKeepsOneScrollListener() {
        notice("com.example.mail", "Mail 1");
        open();
        NoticeGroupAdapter.NoticeGroupViewHolder row = holder(0);
        // Reads ViewTreeObserver's private scroll-listener list by reflection. The rows already
        // bound by open() set the baseline count.
        Object listeners = ReflectionHelpers.getField(row.itemView.getViewTreeObserver(), "mOnScrollChangedListeners");
        int before = ReflectionHelpers.callInstanceMethod(listeners, "size");

        adapter.onBindViewHolder(row, 0);
        adapter.onBindViewHolder(row, 0);

        // Two more binds of the same row must leave the count unchanged, so a bind may not add a
        // listener on top of the one set before.
        assertEquals(before, (int) ReflectionHelpers.callInstanceMethod(listeners, "size"));
    }

    @Test
    public void aSingleNoticeTappedRightAfterAGroupCollapsesOpens() {
        notice("com.example.chat", "Chat");
        notice("com.example.mail", "Mail 1");
        notice("com.example.mail", "Mail 2");
        // Mail is posted last, so the test treats its group as the newest at position 0, with chat
        // at position 1.
        open();
        View mail = holder(0).expandLayout;
        View chat = holder(1).expandLayout;
        mail.performClick();
        idle(1000);

        // The second click on mail, by the test's name, collapses the group. Chat is clicked with
        // no looper time in between, so its tap lands while the collapse is still pending.
        mail.performClick();
        chat.performClick();
        idle(1000);

        assertEquals("open.Chat", shadowOf(app).getNextStartedActivity().getAction());
    }
}
