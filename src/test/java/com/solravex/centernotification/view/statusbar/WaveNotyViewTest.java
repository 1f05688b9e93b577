package com.solravex.centernotification.view.statusbar;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.provider.Settings;
import android.telephony.CellSignalStrength;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

import com.solravex.centernotification.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.CellSignalStrengthGsmBuilder;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.SignalStrengthBuilder;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WaveNotyViewTest {

    @Test
    public void barsFollowTheSignalAndAirplaneModeShowsThePlane() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowTelephonyManager telephony = shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE));
        telephony.setSimState(TelephonyManager.SIM_STATE_READY);
        WaveNotyView wave = new WaveNotyView(app);

        telephony.setSignalStrength(gsm(-89));
        assertEquals(R.drawable.ic_wave_3, shadowOf(wave.signalIcon.getDrawable()).getCreatedFromResId());

        Settings.Global.putInt(app.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 1);
        wave.updateSignal();
        telephony.setSignalStrength(gsm(-109));
        assertEquals(R.drawable.ic_setting_airplane, shadowOf(wave.signalIcon.getDrawable()).getCreatedFromResId());

        Settings.Global.putInt(app.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0);
        wave.updateSignal();
        telephony.setSignalStrength(gsm(-109));
        assertEquals(R.drawable.ic_wave_1, shadowOf(wave.signalIcon.getDrawable()).getCreatedFromResId());
    }

    private static SignalStrength gsm(int rssi) {
        return SignalStrengthBuilder.newBuilder().setCellSignalStrengths(
                List.<CellSignalStrength>of(CellSignalStrengthGsmBuilder.newBuilder().setRssi(rssi).build())).build();
    }
}
