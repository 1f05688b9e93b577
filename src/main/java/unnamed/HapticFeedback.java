/*
 * Vibrates once for the given number of milliseconds through the system Vibrator, and does nothing
 * on a device without one.
 */
package unnamed;

import android.content.Context;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;

/**
 * A short vibration for taps and long presses on the overlays.
 */
public final class HapticFeedback {
    // Vibration lengths in milliseconds.
    public static final int CLICK = 15;
    public static final int LONG_PRESS = 40;

    private final Vibrator vibrator;

    private HapticFeedback(Context context) {
        vibrator = (Vibrator) context.getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);
    }

    public static HapticFeedback getInstance(Context context) {
        // Each call wraps the app-wide vibrator service in a new instance.
        return new HapticFeedback(context);
    }

    public void perform(int millis) {
        if (!vibrator.hasVibrator()) {
            return;
        }
        // From API 26 a one-shot effect at default amplitude is used; older systems take the
        // length directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            vibrator.vibrate(VibrationEffect.createOneShot(millis, VibrationEffect.DEFAULT_AMPLITUDE));
        } else {
            vibrator.vibrate(millis);
        }
    }
}
