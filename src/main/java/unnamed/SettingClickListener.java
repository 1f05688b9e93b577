/*
 * Declares a single callback that takes no arguments and returns nothing.
 */
package unnamed;

/**
 * A control center tile or panel asks its owner to close the control center, e.g. after it has
 * opened another app or a settings screen.
 */
public interface SettingClickListener {
    void onSettingClick();
}
