package com.solravex.centernotification.view.statusbar;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;
import android.widget.ImageView;

import com.solravex.centernotification.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BatteryViewTest {

    @Test
    public void showsTheLevelAndTheChargingIcon() {
        Application app = RuntimeEnvironment.getApplication();
        BatteryView battery = new BatteryView(app);
        ImageView level = battery.findViewById(R.id.ivBatteryLevel);

        app.sendBroadcast(batteryIntent(57, BatteryManager.BATTERY_STATUS_CHARGING));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("57%", battery.levelText.getText().toString());
        assertEquals(R.drawable.ic_battery_green_dark, shadowOf(level.getDrawable()).getCreatedFromResId());

        app.sendBroadcast(batteryIntent(9, BatteryManager.BATTERY_STATUS_DISCHARGING));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("9%", battery.levelText.getText().toString());
        assertEquals(R.drawable.ic_battery, shadowOf(level.getDrawable()).getCreatedFromResId());
    }

    private static Intent batteryIntent(int level, int status) {
        return new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, level)
                .putExtra(BatteryManager.EXTRA_STATUS, status);
    }
}
