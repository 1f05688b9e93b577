/*
 * Offers seven screen-off timeout presets, from 15 s to 30 min, as buttons and writes the tapped
 * one to Settings.System.SCREEN_OFF_TIMEOUT. init inflates the layout, attaches one shared
 * clickListener to all seven buttons, loads the current timeout into screenOffTimeout and calls
 * updateSelection. updateSelection highlights the button whose preset equals screenOffTimeout and
 * greys the other six. Once the write-settings grant is held, clickListener sets screenOffTimeout
 * from the tapped button, writes it and calls updateSelection again, so the field, the stored
 * setting and the highlight move together.
 */
package com.solravex.centernotification.view.icontrol.groupscreen;

import android.Manifest;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.provider.Settings;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.solravex.centernotification.R;
import com.solravex.centernotification.view.icontrol.base.ConstraintLayoutBase;

import androidx.core.content.ContextCompat;

import unnamed.AppLauncher;

public class ScreenTimeoutSettingView extends ConstraintLayoutBase {

    /**
     * Set in init and used for every color and drawable lookup and every setting read or write.
     */
    public Context context;

    /**
     * Each button pairs with one timeout field below. clickListener and updateSelection both hold
     * that pairing and tell buttons apart by reference.
     */
    public Button button15s;
    public Button button30s;
    public Button button1m;
    public Button button2m;
    public Button button5m;
    public Button button10m;
    public Button button30m;

    /**
     * Holds milliseconds, the unit the system setting uses. It stays 0 when the setting cannot be
     * read, and 0 matches no preset.
     */
    public int screenOffTimeout = 0;
    /**
     * Preset durations in milliseconds, seconds times 1000: 2 min = 2 × 60 × 1000 = 120000 and 30
     * min = 30 × 60 × 1000 = 1800000. updateSelection compares with exact equality, so only a
     * stored value equal to one of these gets a highlight.
     */
    public int timeout15s = 15000, timeout30s = 30000, timeout1m = 60000, timeout2m = 120000,
            timeout5m = 300000, timeout10m = 600000, timeout30m = 1800000;

    public ScreenTimeoutSettingView(Context context) {
        super(context);
        init(context);
    }

    public ScreenTimeoutSettingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ScreenTimeoutSettingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Called once from each constructor. The buttons must be bound before their listeners are set
     * and before updateSelection touches them.
     */
    public final void init(Context context) {
        this.context = context;
        // Inflates with attachToRoot true, so the findViewById calls below search this view's own
        // children.
        LayoutInflater.from(context).inflate(R.layout.layout_screen_timeout_expand, this, true);

        // Each lookup relies on layout_screen_timeout_expand containing the matching id.
        button15s = findViewById(R.id.timeout_15s);
        button30s = findViewById(R.id.timeout_30s);
        button1m = findViewById(R.id.timeout_1m);
        button2m = findViewById(R.id.timeout_2m);
        button5m = findViewById(R.id.timeout_5m);
        button10m = findViewById(R.id.timeout_10m);
        button30m = findViewById(R.id.timeout_30m);

        // All seven buttons share one listener, which tells them apart by comparing the clicked
        // view with these fields.
        button15s.setOnClickListener(clickListener);
        button30s.setOnClickListener(clickListener);
        button1m.setOnClickListener(clickListener);
        button2m.setOnClickListener(clickListener);
        button5m.setOnClickListener(clickListener);
        button10m.setOnClickListener(clickListener);
        button30m.setOnClickListener(clickListener);


        // Reading needs no grant; only the click path checks for write-settings permission.
        try {
            screenOffTimeout = Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT);
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }

        // Runs after the read so the first highlight matches the stored value.
        updateSelection();
    }

    /**
     * Each branch sets text color and background on all seven buttons, so whichever button was
     * highlighted before loses its look. A value matching no preset, such as 0 or 45000, falls
     * through every branch and leaves the buttons as they were.
     */
    public final void updateSelection() {
        if (screenOffTimeout == timeout15s) {
            // 15000 ms: the selected button gets colorTimeoutSelect text on the white_50
            // background, and the six others get white text on gray_50.
            button15s.setTextColor(ContextCompat.getColor(context, R.color.colorTimeoutSelect));
            button15s.setBackground(ContextCompat.getDrawable(context, R.drawable.background_boder_radius_white_50));

            // Text color and background are set in separate calls per button, so a preset added to
            // the layout needs both calls in every branch.
            button30s.setTextColor(Color.WHITE);
            button1m.setTextColor(Color.WHITE);
            button2m.setTextColor(Color.WHITE);
            button5m.setTextColor(Color.WHITE);
            button10m.setTextColor(Color.WHITE);
            button30m.setTextColor(Color.WHITE);
            button30s.setBackground(ContextCompat.getDrawable(context, R.drawable.background_boder_radius_gray_50));
            button1m.setBackground(ContextCompat.getDrawable(context, R.drawable.background_boder_radius_gray_50));
            button2m.setBackground(ContextCompat.getDrawable(context, R.drawable.background_boder_radius_gray_50));
            button5m.setBackground(ContextCompat.getDrawable(context, R.drawable.background_boder_radius_gray_50));
            button10m.setBackground(ContextCompat.getDrawable(context, R.drawable.background_boder_radius_gray_50));
            button30m.setBackground(ContextCompat.getDrawable(context, R.drawable.background_boder_radius_gray_50));
        } else if (screenOffTimeout == timeout30s) {
            // 30000 ms: 15 s is reset here along with the longer presets, since it may still carry
            // the earlier highlight.
            button15s.setTextColor(Color.WHITE);
            button30s.setTextColor(ContextCompat.getColor(context, R.color.colorTimeoutSelect));
            button30s.setBackground(ContextCompat.getDrawable(context, R.drawable.background_boder_radius_white_50));

            button1m.setTextColor(Color.WHITE);
            button2m.setTextColor(Color.WHITE);
            button5m.setTextColor(Color.WHITE);
            button10m.setTextColor(Color.WHITE);
            button30m.setTextColor(Color.WHITE);
            button15s.setBackground(ContextCompat.getDrawable(context, R.drawable.background_boder_radius_gray_50));
            button1m.setBackground(ContextCompat.getDrawable(context, R.drawable.background_boder_radius_gray_50));
            button2m.setBackground(ContextCompat.getDrawable(context, R.drawable.background_boder_radius_gray_50));
            button5m.setBackground(ContextCompat.getDrawable(context, R.drawable.background_boder_radius_gray_50));
            button10m.setBackground(ContextCompat.getDrawable(context, R.drawable.background_boder_radius_gray_50));
            button30m.setBackground(ContextCompat.getDrawable(context, R.drawable.background_boder_radius_gray_50));
        } else if (screenOffTimeout == timeout1m) {
            // 60000 ms (1 × 60 × 1000) selects 1 min. The two shorter and four longer presets are
            // reset.
            button15s.setTextColor(Color.WHITE);
            button30s.setTextColor(Color.WHITE);
            button1m.setTextColor(ContextCompat.getColor(context, R.color.colorTimeoutSelect));
            button1m.setBackground(ContextCompat.getDrawable(context, R.drawable.background_boder_radius_white_50));

            button2m.setTextColor(Color.WHITE);
            button5m.setTextColor(Color.WHITE);
            button10m.setTextColor(Color.WHITE);
            button30m.setTextColor(Color.WHITE);
            button15s.setBackground(ContextCompat.getDrawable(context, R.drawable.background_boder_radius_gray_50));
            button30s.setBackground(ContextCompat.getDrawable(context, R.drawable.background_boder_radius_gray_50));
            button2m.setBackground(ContextCompat.getDrawable(context, R.drawable.background_boder_radius_gray_50));
            button5m.setBackground(ContextCompat.getDrawable(context, R.drawable.background_boder_radius_gray_50));
            button10m.setBackground(ContextCompat.getDrawable(context, R.drawable.background_boder_radius_gray_50));
            button30m.setBackground(ContextCompat.getDrawable(context, R.drawable.background_boder_radius_gray_50));
        } else if (screenOffTimeout == timeout2m) {
            // 120000 ms (2 × 60 × 1000) selects 2 min.
            button15s.setTextColor(Color.WHITE);
            button30s.setTextColor(Color.WHITE);
            button1m.setTextColor(Color.WHITE);
            button2m.setTextColor(ContextCompat.getColor(context, R.color.colorTimeoutSelect));
            button2m.setBackground(ContextCompat.getDrawable(context, R.drawable.background_boder_radius_white_50));

            button5m.setTextColor(Color.WHITE);
            button10m.setTextColor(Color.WHITE);
            button30m.setTextColor(Color.WHITE);
            button15s.setBackground(ContextCompat.getDrawable(context, R.drawable.background_boder_radius_gray_50));
            button30s.setBackground(ContextCompat.getDrawable(context, R.drawable.background_boder_radius_gray_50));
            button1m.setBackground(ContextCompat.getDrawable(context, R.drawable.background_boder_radius_gray_50));
            button5m.setBackground(ContextCompat.getDrawable(context, R.drawable.background_boder_radius_gray_50));
            button10m.setBackground(ContextCompat.getDrawable(context, R.drawable.background_boder_radius_gray_50));
            button30m.setBackground(ContextCompat.getDrawable(context, R.drawable.background_boder_radius_gray_50));
        } else if (screenOffTimeout == timeout5m) {
            // 300000 ms (5 × 60 × 1000) selects 5 min.
            button15s.setTextColor(Color.WHITE);
            button30s.setTextColor(Color.WHITE);
            button1m.setTextColor(Color.WHITE);
            button2m.setTextColor(Color.WHITE);
            button5m.setTextColor(ContextCompat.getColor(context, R.color.colorTimeoutSelect));
            button5m.setBackground(ContextCompat.getDrawable(context, R.drawable.background_boder_radius_white_50));

            button10m.setTextColor(Color.WHITE);
            button30m.setTextColor(Color.WHITE);
            button15s.setBackground(ContextCompat.getDrawable(context, R.drawable.background_boder_radius_gray_50));
            button30s.setBackground(ContextCompat.getDrawable(context, R.drawable.background_boder_radius_gray_50));
            button1m.setBackground(ContextCompat.getDrawable(context, R.drawable.background_boder_radius_gray_50));
            button2m.setBackground(ContextCompat.getDrawable(context, R.drawable.background_boder_radius_gray_50));
            button10m.setBackground(ContextCompat.getDrawable(context, R.drawable.background_boder_radius_gray_50));
            button30m.setBackground(ContextCompat.getDrawable(context, R.drawable.background_boder_radius_gray_50));
        } else if (screenOffTimeout == timeout10m) {
            // 600000 ms selects 10 min, leaving only 30 min above it to reset.
            button15s.setTextColor(Color.WHITE);
            button30s.setTextColor(Color.WHITE);
            button1m.setTextColor(Color.WHITE);
            button2m.setTextColor(Color.WHITE);
            button5m.setTextColor(Color.WHITE);
            button10m.setTextColor(ContextCompat.getColor(context, R.color.colorTimeoutSelect));
            button10m.setBackground(ContextCompat.getDrawable(context, R.drawable.background_boder_radius_white_50));

            button30m.setTextColor(Color.WHITE);
            button15s.setBackground(ContextCompat.getDrawable(context, R.drawable.background_boder_radius_gray_50));
            button30s.setBackground(ContextCompat.getDrawable(context, R.drawable.background_boder_radius_gray_50));
            button1m.setBackground(ContextCompat.getDrawable(context, R.drawable.background_boder_radius_gray_50));
            button2m.setBackground(ContextCompat.getDrawable(context, R.drawable.background_boder_radius_gray_50));
            button5m.setBackground(ContextCompat.getDrawable(context, R.drawable.background_boder_radius_gray_50));
            button30m.setBackground(ContextCompat.getDrawable(context, R.drawable.background_boder_radius_gray_50));
        } else if (screenOffTimeout == timeout30m) {
            // 1800000 ms selects 30 min, the longest preset, so the other six are all reset.
            button15s.setTextColor(Color.WHITE);
            button30s.setTextColor(Color.WHITE);
            button1m.setTextColor(Color.WHITE);
            button2m.setTextColor(Color.WHITE);
            button5m.setTextColor(Color.WHITE);
            button10m.setTextColor(Color.WHITE);
            button30m.setTextColor(ContextCompat.getColor(context, R.color.colorTimeoutSelect));
            button30m.setBackground(ContextCompat.getDrawable(context, R.drawable.background_boder_radius_white_50));

            button15s.setBackground(ContextCompat.getDrawable(context, R.drawable.background_boder_radius_gray_50));
            button30s.setBackground(ContextCompat.getDrawable(context, R.drawable.background_boder_radius_gray_50));
            button1m.setBackground(ContextCompat.getDrawable(context, R.drawable.background_boder_radius_gray_50));
            button2m.setBackground(ContextCompat.getDrawable(context, R.drawable.background_boder_radius_gray_50));
            button5m.setBackground(ContextCompat.getDrawable(context, R.drawable.background_boder_radius_gray_50));
            button10m.setBackground(ContextCompat.getDrawable(context, R.drawable.background_boder_radius_gray_50));
        }
    }

    /**
     * Tapping the preset that is already selected writes the same value again and redraws.
     */
    public View.OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // From API 23, writing system settings needs the WRITE_SETTINGS grant. Without it no
            // preset is taken, and the grant is asked for instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.System.canWrite(context)) {
                AppLauncher.requestPermissions(context, new String[]{Manifest.permission.WRITE_SETTINGS});
                return;
            }
            // Matching is by reference against the button fields, so only these seven views change
            // the value.
            if (v == button15s) {
                // For example, tapping button15s sets 15000. The write below stores that value,
                // and updateSelection then matches it in its first branch.
                screenOffTimeout = timeout15s;
            } else if (v == button30s) {
                screenOffTimeout = timeout30s;
            } else if (v == button1m) {
                screenOffTimeout = timeout1m;
            } else if (v == button2m) {
                screenOffTimeout = timeout2m;
            } else if (v == button5m) {
                screenOffTimeout = timeout5m;
            } else if (v == button10m) {
                screenOffTimeout = timeout10m;
            } else if (v == button30m) {
                screenOffTimeout = timeout30m;
            }

            // A click from a view not matched above still writes the unchanged screenOffTimeout.
            Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, screenOffTimeout);
            // Redraws from the value just written, not from a fresh read of the setting.
            updateSelection();

            // Reads the value back after the write. A missing setting only prints the stack trace.
            try {
                int timeoutSetting = Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT);
            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
            }
        }
    };
}
