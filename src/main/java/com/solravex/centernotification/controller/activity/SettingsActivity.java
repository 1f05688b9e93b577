/*
 * Wires the settings screen. Five buttons each open their own activity. Three switches read and
 * write boolean preferences through AppPreferences. When a switch changes, its listener stores the
 * new value first. If ICenterService has a live instance, the listener then adds or removes the
 * matching edge view. onCreate must create prefs before any bindSwitch call, because the switch's
 * first read uses it.
 */
package com.solravex.centernotification.controller.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;

import androidx.appcompat.app.AppCompatActivity;

import com.solravex.centernotification.R;
import com.solravex.centernotification.controller.service.ICenterService;

import unnamed.AppPreferences;

/**
 * The settings hub: opens each settings screen, and switches the two edge handles and the notice
 * center's 12-hour clock; a running service shows or removes a switched handle at once.
 */
public class SettingsActivity extends AppCompatActivity implements View.OnClickListener {
    public AppPreferences prefs;

    /**
     * The key names the preference. For the two edge keys it also picks which service view to
     * update. The 12-hour key matches neither branch, so toggling it only stores the value.
     */
    public final void bindSwitch(int id, final String key, boolean defaultValue) {
        Switch toggle = findViewById(id);
        toggle.setChecked(prefs.getBoolean(key, defaultValue));
        // Attached after setChecked, so loading the saved state neither writes it back nor calls
        // the service.
        toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                prefs.putBoolean(key, isChecked);
                // Stored first, so the running service's own checks agree with what it shows.
                ICenterService service = ICenterService.getInstance();
                // With no running service there is no view to show or remove, so only the stored
                // value changes.
                if (service == null) {
                    return;
                }
                if (key.equals("enable_control")) {
                    if (isChecked) {
                        service.showControlEdge();
                    } else {
                        service.removeControlEdgeView();
                    }
                } else if (key.equals("enable_notice")) {
                    if (isChecked) {
                        service.showNoticeEdge();
                    } else {
                        service.removeNoticeEdgeView();
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        // Only the five buttons registered in onCreate reach here, and any other id is ignored.
        int id = view.getId();
        if (id == R.id.bt_customize_control) {
            startActivity(new Intent(this, CustomizeControlViewActivity.class));
        } else if (id == R.id.bt_background) {
            startActivity(new Intent(this, SelectBackgroundActivity.class));
        } else if (id == R.id.bt_theme) {
            startActivity(new Intent(this, SelectThemeActivity.class));
        } else if (id == R.id.bt_player) {
            startActivity(new Intent(this, SelectPlayerActivity.class));
        } else if (id == R.id.bt_edge) {
            startActivity(new Intent(this, SettingEdgeActivity.class));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        // Must exist before bindSwitch, since both the first read and the listener use it.
        prefs = new AppPreferences(this);
        findViewById(R.id.bt_customize_control).setOnClickListener(this);
        findViewById(R.id.bt_background).setOnClickListener(this);
        findViewById(R.id.bt_theme).setOnClickListener(this);
        findViewById(R.id.bt_player).setOnClickListener(this);
        findViewById(R.id.bt_edge).setOnClickListener(this);
        // Defaults as their readers use them: both handles on, 24-hour clock.
        bindSwitch(R.id.sw_enable_control, "enable_control", true);
        bindSwitch(R.id.sw_enable_notice, "enable_notice", true);
        bindSwitch(R.id.sw_time_12_hours, "enable_time_12_hours", false);
    }
}
