/*
 * An indicator built on MaskIndicatorView from the same view_button_blur layout as the blur
 * buttons. It hands the inflated inner LinearLayout to setLLBackground and the background image to
 * setViewBackground, so the parent class can drive both. It adds no press handling or theme of its
 * own, only setters for the icon, its padding and the inner background.
 */
package com.solravex.centernotification.view.inoty.notify;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.solravex.centernotification.R;
import com.solravex.centernotification.view.inoty.base.ImageBackgroundView;
import com.solravex.centernotification.view.inoty.base.MaskIndicatorView;

public class IndicatorBlurView extends MaskIndicatorView {
    public LinearLayout llBackground;
    public ImageBackgroundView backgroundView;
    public ImageView iconView;

    public IndicatorBlurView(Context context) {
        super(context);
        initView(context);
    }

    public IndicatorBlurView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public IndicatorBlurView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_button_blur, this, true);
        backgroundView = findViewById(R.id.background);
        llBackground = findViewById(R.id.ll_background);
        // Both inflated views go to the parent right after lookup, before any setter here can be
        // called.
        setLLBackground(llBackground);
        setViewBackground(backgroundView);
        iconView = findViewById(R.id.icon_view);
    }

    public void setIcon(int resourceId) {
        iconView.setImageResource(resourceId);
    }

    public void setIconPadding(int padding) {
        iconView.setPadding(padding, padding, padding, padding);
    }

    /**
     * This takes a drawable resource id, which setBackgroundResource loads.
     */
    public void setllBackgroundColor(int resourceId) {
        llBackground.setBackgroundResource(resourceId);
    }


}
