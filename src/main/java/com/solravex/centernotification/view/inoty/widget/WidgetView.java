/*
 * A home-screen widget panel stacks a calendar, a suggestion strip and a search field over a
 * blurred background, and turns search text into a filtered grid of apps. Opening search fades the
 * background in and swaps the calendar and suggestions for a search-only suggestion list. Each
 * query filters a shared app list, loaded lazily from ServiceHub, into searchResults, which the
 * grid's adapter reads in place. Tapping an app sends a broadcast carrying its package name and
 * closes search. An OnWidgetListener hears when search opens and, after the fade-out finishes,
 * when it closes.
 */
package com.solravex.centernotification.view.inoty.widget;

import android.Manifest;
import android.animation.Animator;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.solravex.centernotification.R;
import com.solravex.centernotification.view.inoty.NoticeCenterView;

import java.util.ArrayList;

import unnamed.AppIconLoader;
import unnamed.AppInfo;
import unnamed.AppListAdapter;
import unnamed.AppPreferences;
import androidx.core.content.ContextCompat;
import unnamed.ServiceHub;

public class WidgetView extends ConstraintLayout {
    public SuggestView suggestView;
    public OnWidgetListener widgetListener;
    public SuggestView searchSuggestView;
    public EventCalendarView calendarView;
    public SearchView searchView;
    public ImageView backgroundImage;
    public Context context;
    public RecyclerView appListView;
    /**
     * Last source bitmap given to setBackgroundSearch, compared by reference so the same bitmap is
     * not blurred twice.
     */
    public Bitmap blurBitmap;
    public TextView cancelSearchView;
    /**
     * Empty until the first non-empty lookup in onQueryChanged fills it from ServiceHub.
     */
    public ArrayList<AppInfo> allApps;
    /**
     * The adapter holds this same list instance, so it is cleared and refilled in place and never
     * replaced.
     */
    public ArrayList<AppInfo> searchResults;
    public AppListAdapter appAdapter;
    public LayoutParams searchLayoutParams;

    /**
     * Implements no methods, so it only gives the suggestion view a listener object to hold.
     */
    public SuggestView.SuggestListener suggestListener = new SuggestView.SuggestListener() {
    };

    public AppListAdapter.OnAppClickListener appClickListener = new AppListAdapter.OnAppClickListener() {
        @Override
        public void onAppClick(AppInfo info) {
            // The app is not started here: its package name goes out in a broadcast, then search
            // closes.
            Intent intent = new Intent("action_open_app_lockscreen");
            intent.putExtra("package_name_app_open", info.getPackageName());
            context.sendBroadcast(intent);
            searchView.hideSearch();
        }
    };

    public SearchView.SearchListener searchListener = new SearchView.SearchListener() {
        @Override
        public void onSearchShown() {
            // Calendar and suggestions vanish at once, but the search-only suggestions wait until
            // the background fade ends.
            calendarView.setVisibility(View.GONE);
            suggestView.setVisibility(View.GONE);
            if (widgetListener != null) {
                widgetListener.onSearchOpened();
            }
            // The search view stays disabled until the fade-out in onSearchHidden completes, when
            // it is enabled again.
            searchView.setEnable(false);
            backgroundImage.setVisibility(View.VISIBLE);
            backgroundImage.clearAnimation();
            // Alpha is reset to 0 so the 300 ms fade always starts from fully transparent.
            backgroundImage.setAlpha(0.0f);
            backgroundImage.animate().alpha(1f)
                    .setDuration(300)
                    .setListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            searchSuggestView.setVisibility(View.VISIBLE);
                            searchSuggestView.animateShow();
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }
                    }).start();
        }

        @Override
        public void onSearchHidden() {
            // Content comes back at once, while the background fades for 300 ms, so onSearchClosed
            // fires only after the fade ends.
            calendarView.setVisibility(View.VISIBLE);
            suggestView.setVisibility(View.VISIBLE);
            searchSuggestView.setVisibility(View.GONE);
            backgroundImage.clearAnimation();
            backgroundImage.animate().alpha(0f)
                    .setDuration(300)
                    .setListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            backgroundImage.setVisibility(View.GONE);
                            cancelSearchView.setVisibility(View.GONE);
                            searchView.setEnable(true);
                            if (widgetListener != null) {
                                widgetListener.onSearchClosed();
                            }
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }
                    }).start();
        }

        @Override
        public void onAnimationProgress(float x) {
            // The cancel label follows the offset the search view reports, sliding along with its
            // animation.
            cancelSearchView.setVisibility(View.VISIBLE);
            cancelSearchView.setTranslationX(x);
        }

        @Override
        public void onQueryChanged(String key) {
            // Loading is retried on every query for as long as ServiceHub returns no apps.
            if (allApps.size() == 0) {
                allApps = ServiceHub.getInstance().getApps();
            }
            searchResults.clear();
            // key must not be null. An empty key shows the suggestion list instead of the grid.
            if (key.equals("")) {
                searchSuggestView.setVisibility(View.VISIBLE);
                appListView.setVisibility(View.GONE);
            } else {
                searchSuggestView.setVisibility(View.GONE);
                appListView.setVisibility(View.VISIBLE);
                for (AppInfo info : allApps) {
                    // Case-insensitive substring match: key "ma" matches "Maps" and also "Gmail".
                    if (info.getLabel().toLowerCase().contains(key.toLowerCase())) {
                        searchResults.add(info);
                    }
                }
                // With no matches the grid is hidden and suggestions return rather than showing an
                // empty grid.
                if (searchResults.size() == 0) {
                    searchSuggestView.setVisibility(View.VISIBLE);
                    appListView.setVisibility(View.GONE);
                }
            }
            // Runs for every key, including empty, so the adapter always reflects the cleared or
            // refilled list.
            appAdapter.refresh();
        }
    };

    public WidgetView(Context context) {
        super(context);
        init(context);
    }

    public WidgetView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public WidgetView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public final void init(Context context) {
        this.context = context;
        allApps = new ArrayList<>();
        searchResults = new ArrayList<>();
        new AppPreferences(this.context);
        LayoutInflater.from(this.context).inflate(R.layout.view_widget_viewpager, this, true);
        calendarView = findViewById(R.id.eventCalendarView);
        cancelSearchView = findViewById(R.id.actionCancelSearch);
        searchView = findViewById(R.id.searchView);
        searchSuggestView = findViewById(R.id.suggestViewSearch);
        backgroundImage = findViewById(R.id.imgBackground);
        appListView = findViewById(R.id.listAppSearch);
        suggestView = findViewById(R.id.suggestView);
        searchLayoutParams = (LayoutParams) searchView.getLayoutParams();
        // Pushes the search field below the status bar, plus 10 in the same units the height is
        // returned in.
        searchLayoutParams.topMargin = AppIconLoader.getStatusBarHeight(this.context) + 10;

        searchView.setOnSearchViewListener(searchListener);
        suggestView.setOnSuggestListener(suggestListener);
        searchSuggestView.setupWhenSearch(searchView);
        // Results are laid out four per row.
        appListView.setLayoutManager(new GridLayoutManager(this.context, 4));
        appAdapter = new AppListAdapter(this.context, searchResults, appClickListener);
        appListView.setAdapter(appAdapter);
        // Starts with the background, search suggestions and grid hidden.
        resetViews();
        cancelSearchView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                searchView.hideSearch();
                // Calendar and suggestions are shown here right away as well as by onSearchHidden.
                calendarView.setVisibility(View.VISIBLE);
                suggestView.setVisibility(View.VISIBLE);
            }
        });
        appListView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                searchView.hideKeyboard();
                // Returning false lets the touch still reach the list, so scrolling and taps keep
                // working.
                return false;
            }
        });
    }

    public final void ensureAppsLoaded() {
        // The loaded flag is consumed: both branches set it back to false, so the next call starts
        // a new load.
        if (ServiceHub.getInstance().isLoaded()) {
            suggestView.loadSuggestions();
            searchSuggestView.loadSuggestions();
            ServiceHub.getInstance().setLoaded(false);
        } else {
            ServiceHub.getInstance().loadApps(context, new ServiceHub.LoadCallback() {
                @Override
                public void onSuccess() {
                    // post queues each reload on the view's UI message queue, whatever thread
                    // onSuccess runs on.
                    suggestView.post(new Runnable() {
                        @Override
                        public void run() {
                            suggestView.loadSuggestions();
                        }
                    });
                    searchSuggestView.post(new Runnable() {
                        @Override
                        public void run() {
                            searchSuggestView.loadSuggestions();
                        }
                    });
                    ServiceHub.getInstance().setLoaded(false);
                }
            });
        }
    }

    public void setContentTranslationX(int x) {
        // Only these three move; the background, search suggestions and grid keep their place.
        suggestView.setTranslationX(x);
        searchView.setTranslationX(x);
        calendarView.setTranslationX(x);
    }

    public void refreshApps() {
        ensureAppsLoaded();
    }

    public void captureBlurBackground() {
        suggestView.getBitmapBlur();
        searchView.getBitmapBlur();
        calendarView.getBitmapBlur();
    }

    public void refreshViews() {
        resetViews();
    }

    public void hideCalendar() {
        calendarView.hide();
    }

    public void restoreViews() {
        calendarView.restore();
        searchView.restore();
        suggestView.restore();
    }

    public final void resetViews() {
        backgroundImage.setVisibility(View.GONE);
        searchSuggestView.setVisibility(View.GONE);
        appListView.setVisibility(View.GONE);
        searchView.resetSearch();
    }

    public void setBackgroundSearch(Bitmap bitmap) {
        // Without storage permission on Android 6 and above the given bitmap is used; otherwise it
        // is replaced by loadCustomBitmap.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 4;
        } else {
            bitmap = AppIconLoader.loadCustomBitmap(context);
        }
        if (blurBitmap != bitmap) {
            blurBitmap = bitmap;
            // Blurs with radius 20 and factor 4, then tints the result with the overlay colour;
            // Canvas needs the returned bitmap to be mutable.
            Bitmap result = AppIconLoader.blurBitmap(context, bitmap, 20.0f, 4);
            Canvas canvas = new Canvas(result);
            canvas.drawColor(ContextCompat.getColor(context, R.color.colorOverlayContainerSearch));
            backgroundImage.setImageBitmap(result);
        }
    }

    public void setOnWidgetListener(OnWidgetListener listener) {
        this.widgetListener = listener;
    }


    public void setViewGroup(ViewGroup viewGroup) {
        // The argument must be a NoticeCenterView, or each cast throws ClassCastException.
        calendarView.setViewGroup((NoticeCenterView) viewGroup);
        searchView.setViewGroup((NoticeCenterView) viewGroup);
        suggestView.setViewGroup((NoticeCenterView) viewGroup);
        searchSuggestView.setViewGroup((NoticeCenterView) viewGroup);
    }

    public interface OnWidgetListener {
        void onSearchOpened();

        void onSearchClosed();
    }
}
