/*
 * Callbacks of OverlayPermissionHelper.show: onGranted or onDenied, then always onCleanup.
 */
package unnamed;

public interface OverlayPermissionListener {
    void onGranted();

    void onDenied();

    void onCleanup();
}
