/*
 * A press-animated blur button built on MaskItemAnimationView. It inflates view_button_blur into
 * itself and registers the inflated background image with the parent class. The parent's press
 * callbacks call scaleUp on press and scaleDown on release. A long press is forwarded to an
 * optional listener, with this view as the argument.
 */
package com.solravex.centernotification.view.inoty.notify;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.solravex.centernotification.R;
import com.solravex.centernotification.view.inoty.base.ImageBackgroundView;
import com.solravex.centernotification.view.inoty.base.MaskItemAnimationView;

public class ButtonBlurAnimationView extends MaskItemAnimationView {
    public LinearLayout llBackground;
    public ImageBackgroundView backgroundView;
    public ImageView iconView;
    public View.OnLongClickListener longClickListener;

    public ButtonBlurAnimationView(Context context) {
        super(context);
        initView(context);
    }

    public ButtonBlurAnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public ButtonBlurAnimationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        // The layout is attached to this view, so the findViewById calls below search the inflated
        // children.
        LayoutInflater.from(context).inflate(R.layout.view_button_blur, this, true);
        backgroundView = findViewById(R.id.background);
        llBackground = findViewById(R.id.ll_background);
        // This must follow the lookup so that the parent blurs into the inflated image.
        setViewBackground(backgroundView);
        iconView = findViewById(R.id.icon_view);
    }

    public void setLongClickListener(View.OnLongClickListener listener) {
        this.longClickListener = listener;
    }

    @Override
    public void onLongPress() {
        // Without a listener, a long press does nothing.
        if (longClickListener != null) {
            longClickListener.onLongClick(this);
        }
    }

    public void setIcon(int resourceId) {
        iconView.setImageResource(resourceId);
    }

    public void setIconPadding(int padding) {
        iconView.setPadding(padding, padding, padding, padding);
    }

    /**
     * This takes a drawable resource id, not a color value, because setBackgroundResource loads
     * it.
     */
    public void setllBackgroundColor(int resourceId) {
        llBackground.setBackgroundResource(resourceId);
    }


    @Override
    public void onPressDown() {
        scaleUp();
    }

    @Override
    public void onPressUp() {
        scaleDown();
    }
}
