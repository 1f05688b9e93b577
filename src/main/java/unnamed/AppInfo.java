/*
 * Holds a launchable app's label, package name and icon for the search lists; the constructor sets
 * all three and the getters only return them.
 */
package unnamed;

import android.graphics.drawable.Drawable;

/**
 * An installed app that has a launcher entry, as the search lists it.
 */
public class AppInfo {
    public String label;
    public String packageName;
    public Drawable icon;

    public AppInfo(String label, String packageName, Drawable icon) {
        this.label = label;
        this.packageName = packageName;
        this.icon = icon;
    }

    public String getLabel() {
        return label;
    }

    public String getPackageName() {
        return packageName;
    }

    public Drawable getIcon() {
        return icon;
    }
}
