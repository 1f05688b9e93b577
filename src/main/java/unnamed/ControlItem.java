/*
 * Holds one control's type, label, icon resource id and key in public fields. Nothing here checks
 * that the type is 0 or 1.
 */
package unnamed;

/**
 * One control the user can place in the control center. Type 1 is a built-in tile whose key is
 * one of ControlConfig.DEFAULT_CONTROLS; type 0 is an app, keyed by its package name.
 */
public class ControlItem {
    public int type;
    public String label;
    public int icon;
    public String key;

    public ControlItem(int type, String label, int icon, String key) {
        this.type = type;
        this.label = label;
        this.icon = icon;
        this.key = key;
    }

    public String getKey() {
        return key;
    }
}
