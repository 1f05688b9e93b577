/*
 * Keeps the window manager and the test view in static fields that show and dismiss share, so one
 * test overlay is tracked at a time. show calls the listener synchronously, on the caller's
 * thread.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.View;
import android.view.WindowManager;

/**
 * Tries the granted "appear on top" permission for real: it adds a tiny invisible overlay window.
 * The listener hears onGranted when the window could be added, onDenied when the system refused
 * it, then onCleanup, where the caller removes the window with dismiss().
 */
public final class OverlayPermissionHelper {
    private static WindowManager windowManager;
    private static View overlay;

    private OverlayPermissionHelper() {
    }

    public static void show(Context context, Activity activity, OverlayPermissionListener listener) {
        windowManager = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        // A 1 by 1 pixel window that takes neither focus nor touches, so input goes to the screen
        // below. From Build.VERSION_CODES.O on, app overlays must use TYPE_APPLICATION_OVERLAY.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(1, 1,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                        : WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                PixelFormat.TRANSLUCENT);
        overlay = new View(activity);
        try {
            windowManager.addView(overlay, params);
            listener.onGranted();
        } catch (RuntimeException e) {
            // Cleared so that dismiss has no window to remove after a refused addView.
            overlay = null;
            listener.onDenied();
        }
        listener.onCleanup();
    }

    public static void dismiss() {
        if (overlay != null) {
            windowManager.removeView(overlay);
            overlay = null;
        }
    }
}
