/*
 * Shows suggested apps from ServiceHub in two four-column grids: the first four apps in one and
 * the rest in the other. A toggle animates the card between full and half height. On Lollipop and
 * later, the grids show only when the recent-apps permission is granted; otherwise a prompt
 * appears whose tap asks for that permission by broadcast. Below Lollipop, a message always
 * replaces the grids. Tapping an app broadcasts action_open_app_lockscreen with its package name,
 * and after setupWhenSearch it also closes the linked SearchView.
 */
package com.solravex.centernotification.view.inoty.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.solravex.centernotification.R;
import com.solravex.centernotification.view.inoty.base.ImageBackgroundView;
import com.solravex.centernotification.view.inoty.base.MaskView;

import java.util.ArrayList;

import unnamed.AppItem;
import unnamed.PermissionHelper;
import unnamed.AppPreferences;
import androidx.core.content.ContextCompat;
import unnamed.ServiceHub;
import unnamed.SuggestAppAdapter;

public class SuggestView extends MaskView {

    public interface SuggestListener {
    }

    public LinearLayout llContainer;
    public LinearLayout containerSuggest;
    public ImageView iconView;
    public LinearLayout backgroundTop;
    public TextView permissionText;
    public TextView suggestTitleText;
    public TextView showMoreText;
    public RelativeLayout contentLayout;
    public RecyclerView recyclerFirst;
    public RecyclerView recyclerSecond;
    public SearchView searchView;
    public ImageBackgroundView backgroundView;

    /**
     * Replaced by the list from ServiceHub on each load.
     */
    public ArrayList<AppItem> allSuggestions;
    /**
     * firstSuggestions and restSuggestions are never reassigned, only cleared and refilled,
     * because these objects were passed to the adapters in initView.
     */
    public ArrayList<AppItem> firstSuggestions;
    public ArrayList<AppItem> restSuggestions;

    public SuggestAppAdapter firstAdapter;
    public SuggestAppAdapter secondAdapter;

    /**
     * Starts true, so the first toggle collapses the card.
     */
    public boolean expanded = true;
    /**
     * fullHeight and halfHeight stay 0 until the first toggle measures them, so 0 means not yet
     * measured.
     */
    public int fullHeight = 0; // expanded
    public int halfHeight = 0; // collapsed

    public Context context;

    /**
     * Shared by both adapters. After broadcasting the tapped package, it closes the linked search,
     * which exists only after setupWhenSearch.
     */
    public SuggestAppAdapter.OnAppClickListener adapterListener = new SuggestAppAdapter.OnAppClickListener() {
        @Override
        public void onAppClick(String packageName) {
            Intent intent = new Intent("action_open_app_lockscreen");
            intent.putExtra("package_name_app_open", packageName);
            context.sendBroadcast(intent);
            if (searchView != null) {
                searchView.hideSearch();
            }
        }
    };

    public SuggestView(Context context) {
        super(context);
        initView(context);
    }

    public SuggestView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public SuggestView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public void setOnSuggestListener(SuggestListener suggestListener) { }

    private void initView(Context context) {
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.view_app_suggest, this, true);
        backgroundView = findViewById(R.id.background);
        setViewBackground(backgroundView);
        llContainer = findViewById(R.id.llContainer);

        containerSuggest = findViewById(R.id.containerSuggest);
        iconView = findViewById(R.id.icon);
        backgroundTop = findViewById(R.id.backgroundTop);
        permissionText = findViewById(R.id.tvPermissionAppRecent);
        suggestTitleText = findViewById(R.id.tvAppSuggest);
        showMoreText = findViewById(R.id.actionShowMore);
        contentLayout = findViewById(R.id.rltContent);

        recyclerFirst = findViewById(R.id.rcvSuggest1);
        recyclerSecond = findViewById(R.id.rcvSuggest2);

        allSuggestions = new ArrayList<>();
        firstSuggestions = new ArrayList<>();
        restSuggestions = new ArrayList<>();

        // Both grids use four columns, matching the four-item split in loadSuggestions.
        recyclerFirst.setLayoutManager(new GridLayoutManager(this.context, 4));
        recyclerSecond.setLayoutManager(new GridLayoutManager(this.context, 4));

        firstAdapter = new SuggestAppAdapter(this.context, firstSuggestions, this.adapterListener);
        secondAdapter = new SuggestAppAdapter(this.context, restSuggestions, this.adapterListener);
        recyclerFirst.setAdapter(firstAdapter);
        recyclerSecond.setAdapter(secondAdapter);

        showMoreText.setOnClickListener(new OnClickListener() { @Override public void onClick(View v) { toggleExpand(); } });
        permissionText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The prompt reacts only on Lollipop or later and only while the permission is
                // still missing. Below Lollipop the same text shows a message and a tap does
                // nothing. The keyboard and search are closed before the request broadcast goes
                // out.
                boolean is5OrLater = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
                if (is5OrLater && !PermissionHelper.getInstance().hasRecentAppsPermission(context)) {
                    if (searchView != null) {
                        searchView.hideKeyboard();
                        searchView.hideSearch();
                    }
                    Intent requestIntent = new Intent("action_open_app_lockscreen");
                    requestIntent.putExtra("package_name_app_open", "request_permission_app_recent_lockscreen");
                    context.sendBroadcast(requestIntent);
                }
            }
        });
        applyTheme();
    }

    /**
     * Decides which of the grid container, prompt and show-more toggle are visible. It runs at the
     * start of each loadSuggestions, so a permission change shows up only on the next load.
     */
    public final void refreshPermissionState() {
        boolean is5OrLater = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
        if (is5OrLater) {
            if (PermissionHelper.getInstance().hasRecentAppsPermission(context)) {
                containerSuggest.setVisibility(VISIBLE);
                permissionText.setVisibility(GONE);
                showMoreText.setVisibility(VISIBLE);
            } else {
                containerSuggest.setVisibility(GONE);
                permissionText.setVisibility(VISIBLE);
                showMoreText.setVisibility(GONE);
                permissionText.setText(R.string.access_permission_app_recent);
            }
        } else {
            showMoreText.setVisibility(GONE);
            containerSuggest.setVisibility(GONE);
            permissionText.setVisibility(VISIBLE);
            permissionText.setText(R.string.api_nho_hon_hai_lam);
        }
    }

    /**
     * Heights are sums of the grid container and the top bar. Since expanded starts true, the
     * first measurement counts as full height. For example, a 400 px container and a 60 px top bar
     * give fullHeight 460 and halfHeight 200 + 60 = 260, and that first toggle animates 460 to 260
     * and sets the label to show_more. Each later toggle starts from the live height, so a toggle
     * during an animation starts from the sizes at that moment.
     */
    public final void toggleExpand(){
        // Heights are measured once, on the first toggle
        if (fullHeight == 0){
            fullHeight = containerSuggest.getHeight() + backgroundTop.getHeight();
            // Integer division, so a 401 px container counts as 200.
            halfHeight = containerSuggest.getHeight()/2 + backgroundTop.getHeight();
        }
        int startHeight = containerSuggest.getHeight() + backgroundTop.getHeight();
        int endHeight = 0;
        expanded = !expanded;
        if (expanded) {
            endHeight = fullHeight;
            showMoreText.setText(context.getString(R.string.show_less));
        } else {
            endHeight = halfHeight;
            showMoreText.setText(context.getString(R.string.show_more));
        }
        animateHeight(this,startHeight , endHeight);
    }
    /**
     * Splits by index: with 10 apps, indices 0-3 go to the first grid and 4-9 to the second; with
     * 3 apps the second grid is empty. The split runs even without permission, since
     * refreshPermissionState only sets visibility. Both adapters are refreshed after both lists
     * are rebuilt.
     */
    public void loadSuggestions() {
        this.allSuggestions = ServiceHub.getInstance().getSuggestApps();
        firstSuggestions.clear();
        restSuggestions.clear();
        refreshPermissionState();
        for (int i = 0; i < Math.min(4, this.allSuggestions.size()); i++) { firstSuggestions.add(this.allSuggestions.get(i)); }
        for (int i = 4; i < this.allSuggestions.size(); i++) { restSuggestions.add(this.allSuggestions.get(i)); }
        firstAdapter.refresh();
        secondAdapter.refresh();
    }

    /**
     * Theme 0, also the default when unset, gives light backgrounds with black text; any other
     * value gives dark backgrounds with white text. The app label colours inside the grids are not
     * touched here.
     */
    public void applyTheme() {
        if (AppPreferences.getInstance(this.context).getInt("APP_THEME_NOTY", 0) == 0) {
            backgroundTop.setBackgroundColor(context.getResources().getColor(R.color.colorBackgroundRadiusWhite1));
            contentLayout.setBackgroundColor(context.getResources().getColor(R.color.colorBackgroundRadiusWhite2));
            suggestTitleText.setTextColor(context.getResources().getColor(R.color.color_black));
            showMoreText.setTextColor(context.getResources().getColor(R.color.color_black));
            permissionText.setTextColor(context.getResources().getColor(R.color.color_black));
        } else {
            backgroundTop.setBackgroundColor(context.getResources().getColor(R.color.colorBackgroundRadiusDark));
            contentLayout.setBackgroundColor(context.getResources().getColor(R.color.colorBackgroundRadiusDark1));
            suggestTitleText.setTextColor(context.getResources().getColor(R.color.color_white));
            showMoreText.setTextColor(context.getResources().getColor(R.color.color_white));
            permissionText.setTextColor(context.getResources().getColor(R.color.color_white));
        }
    }

    /**
     * Restyles the card for use inside the search overlay: its own background is hidden, the
     * backgrounds turn transparent and the text turns white. This is the only place searchView is
     * set, so app taps and the permission prompt close the search only after this call. A later
     * applyTheme call would overwrite these colours.
     */
    public void setupWhenSearch(SearchView searchView) {
        this.searchView = searchView;
        backgroundView.setVisibility(GONE);
        containerSuggest.setBackgroundResource(R.drawable.background_suggest_search);
        permissionText.setBackgroundResource(R.drawable.background_suggest_search);
        backgroundTop.setBackgroundColor(Color.TRANSPARENT);
        contentLayout.setBackgroundColor(Color.TRANSPARENT);
        iconView.setVisibility(GONE);
        firstAdapter.setTextColor(Color.WHITE); secondAdapter.setTextColor(Color.WHITE);
        showMoreText.setTextColor(ContextCompat.getColor(context, R.color.colorTextNotyWhite));
        suggestTitleText.setTextColor(ContextCompat.getColor(context, R.color.colorTextNotyWhite));
        permissionText.setTextColor(Color.WHITE);
    }
}
