/*
 * Static helpers that cannot be instantiated from outside. Each setup call turns off over-scroll
 * and hides the one scroll bar its view scrolls along.
 */
package unnamed;

import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ScrollView;

/**
 * Scrolling views of the overlays and settings scroll without the edge glow and scroll bars.
 */
public final class ScrollViewUtils {

    private ScrollViewUtils() {
    }

    public static void disableOverScroll(View view) {
        // OVER_SCROLL_NEVER turns off over-scroll for any view, not only for scroll views.
        view.setOverScrollMode(View.OVER_SCROLL_NEVER);
    }

    public static void setupScrollView(ScrollView scrollView) {
        disableOverScroll(scrollView);
        scrollView.setVerticalScrollBarEnabled(false);
    }

    public static void setupHorizontal(HorizontalScrollView scrollView) {
        disableOverScroll(scrollView);
        scrollView.setHorizontalScrollBarEnabled(false);
    }
}
