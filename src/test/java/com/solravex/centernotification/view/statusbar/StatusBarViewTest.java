/*
 * Robolectric tests for the notice center's status strip. Each test builds a StatusBarView,
 * reaches its battery or signal child, feeds it system broadcasts and telephony shadow changes,
 * and checks the text or the drawable resource shown. send delivers a broadcast and idles the main
 * looper so registered receivers have run before the assertions. The signal test changes the
 * airplane-mode setting and broadcasts the change before each new signal strength, so the view
 * reads the current mode when the strength arrives.
 */
package com.solravex.centernotification.view.statusbar;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.CellSignalStrength;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.widget.ImageView;

import com.solravex.centernotification.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.CellSignalStrengthGsmBuilder;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.SignalStrengthBuilder;

import java.util.List;

/**
 * The status strip of the notice center (noty_center's statuNoty).
 */
@RunWith(RobolectricTestRunner.class)
public class StatusBarViewTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void batteryShowsTheLevelAndTheChargingIcon() {
        BatteryView battery = new StatusBarView(app).batteryView;
        ImageView level = battery.findViewById(R.id.ivBatteryLevel);

        // Level 57 while charging shows "57%" and the green charging icon; level 9 while
        // discharging shows "9%" and the plain battery icon.
        send(batteryIntent(57, BatteryManager.BATTERY_STATUS_CHARGING));
        assertEquals("57%", battery.levelText.getText().toString());
        assertEquals(R.drawable.ic_battery_green_dark, shadowOf(level.getDrawable()).getCreatedFromResId());

        send(batteryIntent(9, BatteryManager.BATTERY_STATUS_DISCHARGING));
        assertEquals("9%", battery.levelText.getText().toString());
        assertEquals(R.drawable.ic_battery, shadowOf(level.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void signalBarsFollowTheSignalAndAirplaneModeShowsThePlane() {
        ShadowTelephonyManager telephony = shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE));
        // The SIM is set ready before the view is built.
        telephony.setSimState(TelephonyManager.SIM_STATE_READY);
        WaveNotyView wave = new StatusBarView(app).waveView;

        // An RSSI of -89 dBm gives three bars.
        telephony.setSignalStrength(gsm(-89));
        assertEquals(R.drawable.ic_wave_3, shadowOf(wave.signalIcon.getDrawable()).getCreatedFromResId());

        Settings.Global.putInt(app.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 1);
        send(new Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED));
        // While airplane mode is on, even a new signal reading shows the plane.
        telephony.setSignalStrength(gsm(-109));
        assertEquals(R.drawable.ic_setting_airplane, shadowOf(wave.signalIcon.getDrawable()).getCreatedFromResId());

        Settings.Global.putInt(app.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0);
        send(new Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED));
        telephony.setSignalStrength(gsm(-109));
        // With airplane mode off again, the weaker -109 dBm gives one bar.
        assertEquals(R.drawable.ic_wave_1, shadowOf(wave.signalIcon.getDrawable()).getCreatedFromResId());
    }

    private void send(Intent intent) {
        app.sendBroadcast(intent);
        // Idling lets receivers registered on the main thread handle the broadcast before the
        // caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Intent batteryIntent(int level, int status) {
        return new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, level)
                .putExtra(BatteryManager.EXTRA_STATUS, status);
    }

    /**
     * Builds a SignalStrength holding a single GSM cell that reports the given RSSI in dBm.
     */
    private static SignalStrength gsm(int rssi) {
        return SignalStrengthBuilder.newBuilder().setCellSignalStrengths(
                List.<CellSignalStrength>of(CellSignalStrengthGsmBuilder.newBuilder().setRssi(rssi).build())).build();
    }
}
