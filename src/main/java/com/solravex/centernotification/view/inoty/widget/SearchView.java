/*
 * Provides a search bar: a tap shows a text field and animates a width over 300 ms from fullWidth
 * down to collapsedWidth, and the cancel label runs the same animation in reverse. Each animated
 * width goes to setMaskWidth and to the SearchListener. The listener also hears when search is
 * shown or hidden, and every text change. Showing and hiding each send a broadcast,
 * action_show_search or action_hide_search. inputEnabled gates both taps, and applyTheme picks
 * light or dark styling from the APP_THEME_NOTY preference.
 */
package com.solravex.centernotification.view.inoty.widget;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solravex.centernotification.R;
import com.solravex.centernotification.view.inoty.base.ImageBackgroundView;
import com.solravex.centernotification.view.inoty.base.MaskView;

import unnamed.AppIconLoader;
import unnamed.AppPreferences;

public class SearchView extends MaskView {

    public Context context;

    public ImageBackgroundView backgroundView;
    public RelativeLayout searchContainer;
    public TextView cancelText;
    public TextView searchHint;
    public EditText searchEdit;

    /**
     * Only one width animation runs at a time. Show and hide cancel the running one before
     * replacing it, so each new animation starts from its own fixed start value, not from where
     * the old one stopped.
     */
    public ValueAnimator animator;
    /**
     * Layout params of the container, read once in initView. Only resetSearch writes to them.
     */
    public RelativeLayout.LayoutParams containerParams;
    /**
     * Screen width in pixels minus 10 dp. For example, if dpToPx gives 30 for 10 dp on a 1080 px
     * wide screen, this is 1080 - 30 = 1050.
     */
    public int fullWidth;
    /**
     * fullWidth minus the measured cancel label minus another 10 dp. Continuing the example, a
     * label 150 px wide gives 1050 - 150 - 30 = 870.
     */
    public int collapsedWidth;
    public Rect textBounds;

    public SearchListener searchListener;

    /**
     * When false, taps on the container and the cancel label are ignored. Typing and direct calls
     * to showSearch or hideSearch still work.
     */
    public boolean inputEnabled = true;

    /**
     * The hint shows only while the field is empty. Every change is forwarded as onQueryChanged,
     * including text set by code such as the clears in showSearch and hideSearch.
     */
    public TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            String text = s.toString();
            if (!text.equals("")) {
                searchHint.setVisibility(GONE);
            } else {
                searchHint.setVisibility(VISIBLE);
            }
            if (searchListener != null) {
                searchListener.onQueryChanged(text);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (inputEnabled) {
                if (v == searchContainer) {
                    showSearch();
                } else if (v == cancelText) {
                    hideSearch();
                }
            }

        }
    };

    public SearchView(Context context) {
        super(context);
        initView(context);
    }

    public SearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public SearchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Listeners are attached once the views are found. The cancel label is then measured at 18 dp
     * in the bundled SF Pro Text Regular font before the two widths are derived. applyTheme comes
     * last because it colours the views found here.
     */
    private void initView(Context context) {
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.view_search, this, true);
        backgroundView = findViewById(R.id.background);
        setViewBackground(backgroundView);
        searchContainer = findViewById(R.id.searchContainer);
        containerParams = (RelativeLayout.LayoutParams) searchContainer.getLayoutParams();
        cancelText = findViewById(R.id.actionCancel);
        searchHint = findViewById(R.id.tvSearch);
        searchEdit = findViewById(R.id.edtSearch);

        // A tap on the container calls showSearch again even when search is already open, which
        // clears the text and restarts the narrowing animation.
        searchContainer.setOnClickListener(clickListener);
        cancelText.setOnClickListener(clickListener);

        searchEdit.addTextChangedListener(textWatcher);

        // Measure the cancel label so the search box can shrink to make room for it
        textBounds = new Rect();
        Paint textPaint = cancelText.getPaint();
        textPaint.setTextSize(AppIconLoader.dpToPx(this.context, 18.0F));
        textPaint.setTypeface(Typeface.createFromAsset(this.context.getAssets(), "fonts/SFProText-Regular.ttf"));
        // getTextBounds gives the tight pixel box of the cancel string; only its width is used
        // below.
        textPaint.getTextBounds(this.context.getString(R.string.cancel), 0, this.context.getString(R.string.cancel).length(), textBounds);
        fullWidth = getResources().getDisplayMetrics().widthPixels - AppIconLoader.dpToPx(this.context, 10.0F);
        collapsedWidth = fullWidth - textBounds.width() - AppIconLoader.dpToPx(this.context, 10.0F);

        applyTheme();
    }

    public void hideKeyboard() {
        AppIconLoader.hideKeyboard(context, searchEdit);
    }

    /**
     * Clears the query first, so the watcher reports an empty query and shows the hint. It then
     * broadcasts, resets the cancel label's horizontal offset and cancels any width animation
     * still running. The field is shown at once, but it is focused and the keyboard raised 300 ms
     * later, the same length as the animation. onSearchShown fires right after the animation
     * starts, not when it ends.
     */
    public final void showSearch() {
        searchEdit.setText("");
        sendActionBroadcast("action_show_search");
        cancelText.setTranslationX(0);
        if (animator != null) {
            animator.cancel();
        }
        searchEdit.setVisibility(VISIBLE);

        searchEdit.postDelayed(new Runnable() {
            @Override
            public void run() {
                searchEdit.requestFocus();
                AppIconLoader.showKeyboard(context);
            }
        }, 300);

        // The animator only produces numbers; each value is handed to setMaskWidth and the
        // listener.
        animator = ValueAnimator.ofFloat(fullWidth, collapsedWidth);
        animator.setDuration(300);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Values run from fullWidth down to collapsedWidth. The int cast truncates, so for
                // example 870.6 becomes 870.
                float width = (Float) animation.getAnimatedValue();

                if (searchListener != null) {
                    searchListener.onAnimationProgress(width);
                }
                setMaskWidth((int) width);
            }
        });
        // Nothing is done at the end of the show animation; the final width is simply the last
        // update.
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animator.start();

        if (searchListener != null) {
            searchListener.onSearchShown();
        }
    }

    /**
     * Mirrors showSearch with the range reversed. The field and cancel label are hidden, the hint
     * restored and the keyboard dismissed only in onAnimationEnd. ValueAnimator.cancel also calls
     * onAnimationEnd, so this cleanup runs even when the hide animation is cut short by a new
     * showSearch.
     */
    public void hideSearch() {
        sendActionBroadcast("action_hide_search");
        searchEdit.setText("");
        if (animator != null) {
            animator.cancel();
        }

        animator = ValueAnimator.ofFloat(collapsedWidth, fullWidth);
        animator.setDuration(300);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float width = (Float) animation.getAnimatedValue();

                if (searchListener != null) {
                    searchListener.onAnimationProgress(width);
                }
                setMaskWidth((int) width);
            }
        });
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                cancelText.setVisibility(GONE);
                searchEdit.setVisibility(GONE);
                searchHint.setVisibility(VISIBLE);
                AppIconLoader.hideKeyboard(context, searchEdit);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animator.start();

        // Fires as the animation starts, before the field and keyboard are put away.
        if (searchListener != null) {
            searchListener.onSearchHidden();
        }
    }

    /**
     * Jumps straight to the hidden state with no animation, broadcast or listener callback. It
     * sets the container's layout width to fullWidth and re-lays it out. A running animation is
     * left as it is.
     */
    public void resetSearch() {
        if (fullWidth != 0) {
            hideKeyboard();
            containerParams.width = fullWidth;
            searchContainer.requestLayout();
            cancelText.setVisibility(GONE);
            searchEdit.setVisibility(GONE);
            searchHint.setVisibility(VISIBLE);
        }
    }

    public void setEnable(boolean enable) {
        inputEnabled = enable;
    }

    public void setOnSearchViewListener(SearchListener searchListener) {
        this.searchListener = searchListener;
    }

    /**
     * The broadcast carries only the action, no extras.
     */
    public final void sendActionBroadcast(String action) {
        Intent intent = new Intent(action);
        context.sendBroadcast(intent);
    }

    /**
     * Theme 0, also the default when unset, uses the white search background with black text; any
     * other value uses the other background with white text.
     */
    public void applyTheme() {
        if (AppPreferences.getInstance(this.context).getInt("APP_THEME_NOTY", 0) == 0) {
            searchContainer.setBackground(context.getResources().getDrawable(R.drawable.background_search_white));
            cancelText.setTextColor(context.getResources().getColor(R.color.color_black));
            searchHint.setTextColor(context.getResources().getColor(R.color.color_black));
            searchEdit.setTextColor(context.getResources().getColor(R.color.color_black));
        } else {
            searchContainer.setBackground(context.getResources().getDrawable(R.drawable.background_search));
            cancelText.setTextColor(context.getResources().getColor(R.color.color_white));
            searchHint.setTextColor(context.getResources().getColor(R.color.color_white));
            searchEdit.setTextColor(context.getResources().getColor(R.color.color_white));
        }
    }

    /**
     * onQueryChanged gets every text change. onAnimationProgress gets each animated width in
     * pixels as a float before truncation. onSearchShown and onSearchHidden fire when the matching
     * animation starts.
     */
    public interface SearchListener {
        void onSearchShown();

        void onSearchHidden();

        void onQueryChanged(String query);

        void onAnimationProgress(float width);
    }
}
