/*
 * Adds no state to AppInfo; the type only marks the app as a recent suggestion.
 */
package unnamed;

import android.graphics.drawable.Drawable;

/**
 * A suggested app: an installed app that was used recently, by the usage stats.
 */
public class AppItem extends AppInfo {

    public AppItem(String label, String packageName, Drawable icon) {
        super(label, packageName, icon);
    }
}
