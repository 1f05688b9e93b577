/*
 * Stores the two names given to the constructor; PlayerAdapter reads only packageName.
 */
package unnamed;

/**
 * An app that receives media button events: its package and the receiver's class.
 */
public class PlayerInfo {
    public String packageName;
    public String className;

    public PlayerInfo(String packageName, String className) {
        this.packageName = packageName;
        this.className = className;
    }
}
