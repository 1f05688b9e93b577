/*
 * Reads and writes int and boolean settings in one private preferences file named
 * "app_preferences". Every instance opens the same file, so a value put through one instance is
 * read by all others.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings (theme, background, edge handles, controls...), all in one SharedPreferences
 * file shared by the service, its views and the settings screens.
 */
public class AppPreferences {
    private final SharedPreferences prefs;

    public AppPreferences(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("app_preferences", Context.MODE_PRIVATE);
    }

    // The system keeps one instance of what this wraps, so a new wrapper each time is cheap.
    public static AppPreferences getInstance(Context context) {
        return new AppPreferences(context);
    }

    public int getInt(String key, int defValue) {
        return prefs.getInt(key, defValue);
    }

    public void putInt(String key, int value) {
        // apply() updates the in-memory values at once and writes to disk in the background, so a
        // getInt that follows already sees the new value.
        prefs.edit().putInt(key, value).apply();
    }

    public boolean getBoolean(String key, boolean defValue) {
        return prefs.getBoolean(key, defValue);
    }

    public void putBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }
}
