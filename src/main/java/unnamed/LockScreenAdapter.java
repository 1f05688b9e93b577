/*
 * Holds three page views built once in the constructor and adds or removes them as the pager asks,
 * so each page keeps its state while off screen. The center calls the lifecycle methods:
 * onEnterScreen when it opens and reset when it closes, plus the blur, colour and offset methods
 * as those change. Each of these only forwards to the widget page or the notice page. The widget
 * page's search opening and closing reaches the Listener as onLocked and onUnlocked.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.solravex.centernotification.view.inoty.NoticeCenterView;
import com.solravex.centernotification.view.inoty.notify.NoticeView;
import com.solravex.centernotification.view.inoty.widget.WidgetView;

/**
 * The pages of the notice center: 0 the widgets, 1 the notices, 2 an empty page that the camera
 * opens over. It hands the center's events on to the page views.
 */
public class LockScreenAdapter extends PagerAdapter {
    public WidgetView widgetView;
    public NoticeView noticeView;
    public View[] pages;

    public LockScreenAdapter(Context context, NoticeCenterView noticeCenterView, final Listener listener) {
        widgetView = new WidgetView(context);
        noticeView = new NoticeView(context);
        // Array order sets the page positions; the third page is a bare View with no content.
        pages = new View[]{widgetView, noticeView, new View(context)};
        // Both pages get the center as their view group before they are shown.
        widgetView.setViewGroup(noticeCenterView);
        noticeView.setViewGroup(noticeCenterView);
        // The pager must not scroll while the search is open.
        widgetView.setOnWidgetListener(new WidgetView.OnWidgetListener() {
            @Override
            public void onSearchOpened() {
                listener.onLocked();
            }

            @Override
            public void onSearchClosed() {
                listener.onUnlocked();
            }
        });
    }

    @Override
    public int getCount() {
        return pages.length;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // instantiateItem returns the page view itself as the key object, so an identity check is
        // enough.
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // The same view instance is added each time its page is instantiated. destroyItem must
        // have removed it first, because a view can have only one parent.
        container.addView(pages[position]);
        return pages[position];
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    /**
     * The center is fully open.
     */
    public void onEnterScreen() {
        // Opening sets up the notice page first, then refreshes the widget page's apps and
        // calendar events.
        noticeView.setupFirstUse();
        widgetView.refreshApps();
        widgetView.calendarView.loadEvents();
    }

    public void onBlurredBackground() {
        noticeView.refreshBlur();
        widgetView.captureBlurBackground();
    }

    public void applyColors(boolean lightStatusBar, boolean whiteText, boolean lightNavigation) {
        noticeView.applyTheme(lightStatusBar, whiteText, lightNavigation);
    }

    public void openAppFromAdapter() {
        noticeView.openCurrentNotice();
    }

    public void setBitmapDefault(Bitmap bitmap) {
        widgetView.setBackgroundSearch(bitmap);
    }

    public void refresh() {
        widgetView.refreshApps();
    }

    /**
     * The center has closed.
     */
    public void reset() {
        noticeView.onHidden();
        // Closing hides the notices and refreshes the widget page's views.
        widgetView.refreshViews();
    }

    public void resetPages() {
        widgetView.hideCalendar();
    }

    public void startPageAnimation() {
        widgetView.restoreViews();
    }

    /**
     * Keeps the widgets' blur in place while their page slides.
     */
    public void onPageOffset(int offset) {
        widgetView.setContentTranslationX(offset);
    }

    public void release() {
        // Only the notice page is released; the widget page needs no release here.
        noticeView.release();
    }

    public interface Listener {
        void onLocked();

        void onUnlocked();
    }
}
