/*
 * A signal indicator shows either an airplane icon or one of four GSM strength icons. updateSignal
 * detaches any earlier PhoneStateListener and, unless airplane mode is on, attaches a new one.
 * That listener then picks the icon from each reported strength, or hides it when there is no SIM.
 * It runs once at construction, and StatusBarView calls it again when airplane mode changes.
 */
package com.solravex.centernotification.view.statusbar;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.PorterDuff;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solravex.centernotification.R;

import unnamed.AppLauncher;

@SuppressLint("AppCompatCustomView")
public class WaveNotyView extends RelativeLayout {
    public ImageView signalIcon;
    public TextView signalText;
    public Context context;
    public TelephonyManager telephonyManager;
    public SignalStrengthListener signalListener;

    public WaveNotyView(Context context) {
        super(context);
        init(context);
    }

    public WaveNotyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public WaveNotyView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public final void init(Context context) {
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.layout_wave_noty, this, true);
        signalIcon = findViewById(R.id.imgWave);
        signalText = findViewById(R.id.tvGsm);
        // Only the icon is used; the text stays hidden, though setLightTheme still colours it.
        signalText.setVisibility(GONE);
        updateSignal();
    }

    public void updateSignal() {
        if (signalListener != null) {
            // Detaching first keeps repeated calls from stacking listeners.
            telephonyManager.listen(signalListener, SignalStrengthListener.LISTEN_NONE);
        }
        if (AppLauncher.isAirplaneModeOn(context)) {
            // No new listener is attached, so strength updates stay off until updateSignal runs
            // again.
            signalIcon.setImageResource(R.drawable.ic_setting_airplane);
            return;
        } else {
            signalListener = new SignalStrengthListener();
            telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            telephonyManager.listen(signalListener, SignalStrengthListener.LISTEN_SIGNAL_STRENGTHS);
        }
    }

    public void setLightTheme(boolean lightTheme) {
        if (lightTheme) {
            // The tint also applies to the airplane icon when it is showing.
            signalIcon.setColorFilter(context.getResources().getColor(R.color.colorWhite), PorterDuff.Mode.SRC_ATOP);
            signalText.setTextColor(context.getResources().getColor(R.color.colorWhite));
        } else {
            signalText.setTextColor(context.getResources().getColor(R.color.colorBlack));
            signalIcon.setColorFilter(context.getResources().getColor(R.color.colorBlack), PorterDuff.Mode.SRC_ATOP);
        }
    }

    public class SignalStrengthListener extends PhoneStateListener {
        @Override
        public void onSignalStrengthsChanged(SignalStrength signal) {
            super.onSignalStrengthsChanged(signal);
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // Without a SIM the icon is hidden entirely; any other SIM state shows strength.
            if (tm.getSimState() != TelephonyManager.SIM_STATE_ABSENT) {
                signalIcon.setVisibility(VISIBLE);
                // Strength buckets: 0–5 give one wave, 6–10 two, 11–15 three, and any other value
                // four; 8 gives two waves and 20 gives four.
                if (signal.getGsmSignalStrength() == 0) {
                    signalIcon.setImageResource(R.drawable.ic_wave_1);
                } else if (signal.getGsmSignalStrength() > 0
                        && signal.getGsmSignalStrength() <= 5) {
                    signalIcon.setImageResource(R.drawable.ic_wave_1);
                } else if (signal.getGsmSignalStrength() > 5
                        && signal.getGsmSignalStrength() <= 10) {
                    signalIcon.setImageResource(R.drawable.ic_wave_2);
                } else if (signal.getGsmSignalStrength() > 10
                        && signal.getGsmSignalStrength() <= 15) {
                    signalIcon.setImageResource(R.drawable.ic_wave_3);
                } else {
                    signalIcon.setImageResource(R.drawable.ic_wave_4);
                }
            } else {
                signalIcon.setVisibility(GONE);
            }
        }
    }
}
