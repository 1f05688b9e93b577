/*
 * A blur button built on MaskItemView from the view_button_blur layout, themed by the
 * APP_THEME_NOTY preference. A value of 0, which is also the default when the preference is unset,
 * gives the white background with the dark clear-all icon. Any other value gives the gray
 * background with the light icon. updateTheme runs once during construction and must be called
 * again after the preference changes.
 */
package com.solravex.centernotification.view.inoty.notify;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.solravex.centernotification.R;
import com.solravex.centernotification.view.inoty.base.ImageBackgroundView;
import com.solravex.centernotification.view.inoty.base.MaskItemView;

import unnamed.AppPreferences;

public class ButtonBlurView extends MaskItemView {
    public LinearLayout llBackground;
    public ImageBackgroundView backgroundView;
    public ImageView iconView;
    /**
     * This hides MaskItemView.context, and both hold the same constructor argument.
     */
    public Context context;

    public ButtonBlurView(Context context) {
        super(context);
        initView(context);
    }

    public ButtonBlurView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public ButtonBlurView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.view_button_blur, this, true);
        backgroundView = findViewById(R.id.background);
        llBackground = findViewById(R.id.ll_background);
        setViewBackground(backgroundView);
        iconView = findViewById(R.id.icon_view);
        updateTheme();
    }

    public void updateTheme() {
        // Only 0 selects the light style, and values 1, 2 and higher all fall through to the gray
        // one.
        if (AppPreferences.getInstance(context).getInt("APP_THEME_NOTY", 0) == 0) {
            llBackground.setBackground(context.getResources().getDrawable(R.drawable.background_boder_radius_white_50));
            iconView.setImageResource(R.drawable.ic_clear_all_noti_dark);
        } else {
            llBackground.setBackground(context.getResources().getDrawable(R.drawable.background_boder_radius_gray_50));
            iconView.setImageResource(R.drawable.ic_clear_all_noti);
        }
    }

    /**
     * This replaces the theme's icon until updateTheme runs again.
     */
    public void setIcon(int resourceId) {
        iconView.setImageResource(resourceId);
    }

    public void setIconPadding(int padding) {
        iconView.setPadding(padding, padding, padding, padding);
    }


}
