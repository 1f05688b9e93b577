/*
 * Provides a tile with only the gray rounded background and no image of its own, and forwards each
 * tap 300 ms later to the nested OnImageClickListener. The listener is read when the delay ends,
 * so whichever one is set at that moment is the one called. With none set, the tap does nothing.
 */
package com.solravex.centernotification.view.icontrol.groupapp;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;

import com.solravex.centernotification.R;
import com.solravex.centernotification.view.icontrol.base.ImageBase;

public class CustomControlImageView extends ImageBase {
    public OnImageClickListener listener;
    public Handler handler;

    public CustomControlImageView(Context context) {
        super(context);
        initView(context);
    }

    public CustomControlImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public CustomControlImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    @Override
    public void onRelease() {

    }

    private void initView(Context context) {
        handler = new Handler();
        setBackgroundResource(R.drawable.background_boder_radius_gray);
    }

    @Override
    public void onClick() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onClick();
                }
            }
        }, 300);
    }

    @Override
    public void onShow() {
        show();
    }

    @Override
    public void onHide() {
        hide();
    }


    public void setOnCustomControlImageViewListener(OnImageClickListener listener) {
        this.listener = listener;
    }

    /**
     * Callback for a tap on this tile, invoked through the handler after the 300 ms delay.
     */
    public interface OnImageClickListener {
        void onClick();
    }
}
