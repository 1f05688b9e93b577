/*
 * Stores the ordered control keys as one comma-joined string under "controls" in its own
 * preferences file, and reads them back by splitting on commas.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.solravex.centernotification.R;

/**
 * The controls chosen for the control center's grid, in order, saved as their keys. Until the
 * user saves a choice, the grid holds every built-in control.
 */
public class ControlConfig {
    public static final String[] DEFAULT_CONTROLS = {"Flashlight", "Clock", "Calculator", "Screen Record",
            "Dark Mode", "Power Saving", "Screen Mirroring", "Memo"};
    /**
     * Same order as DEFAULT_CONTROLS: the icon at index i belongs to the control at index i.
     */
    public static final int[] DEFAULT_ICONS = {R.drawable.ic_flashlight_off, R.drawable.ic_clock, R.drawable.ic_calculator,
            R.drawable.ic_record_circle_big, R.drawable.ic_dark_mode_off, R.drawable.ic_battery_low,
            R.drawable.ic_screen_mirroring, R.drawable.icon_note_app};

    private final SharedPreferences prefs;

    private ControlConfig(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("control_config", Context.MODE_PRIVATE);
    }

    public static ControlConfig getInstance(Context context) {
        return new ControlConfig(context);
    }

    public String[] loadControls() {
        String saved = prefs.getString("controls", null);
        // No stored value means nothing was ever saved, so every built-in control is returned. The
        // clone keeps callers from changing DEFAULT_CONTROLS.
        if (saved == null) return DEFAULT_CONTROLS.clone();
        // An empty string means the user saved no controls, and it yields an empty array; split
        // alone would return one empty key.
        return saved.isEmpty() ? new String[0] : saved.split(",");
    }

    public void saveControls(String[] keys) {
        // A key must not contain a comma, or it comes back as two keys.
        prefs.edit().putString("controls", TextUtils.join(",", keys)).apply();
    }
}
