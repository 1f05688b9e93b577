/*
 * Prefixes tags with "WM-" and writes debug messages to logcat through one Logger created on first
 * use.
 */
package unnamed;

import android.util.Log;

/**
 * Work scheduling's log: tags carry a common prefix and messages go to logcat.
 */
public class Logger {
    private static final String TAG_PREFIX = "WM-";
    private static Logger logger;

    public static String tagWithPrefix(String tag) {
        return TAG_PREFIX + tag;
    }

    public static synchronized Logger get() {
        if (logger == null) {
            logger = new Logger();
        }
        return logger;
    }

    public void debug(String tag, String message, Throwable... throwables) {
        if (throwables.length > 0) {
            // Only the first throwable is logged with its stack trace; any further ones are
            // dropped.
            Log.d(tag, message, throwables[0]);
        } else {
            Log.d(tag, message);
        }
    }
}
