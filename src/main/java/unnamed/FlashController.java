/*
 * Turns the torch of the first camera that reports a flash on or off, stores the result in the
 * static isFlashOn, and then calls the listener's on or off method. hasFlash lets callers check
 * the device before trying.
 */
package unnamed;

import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;

/**
 * Switches the camera torch through CameraManager. isFlashOn is shared by every view that shows
 * the torch.
 */
public class FlashController {
    public static boolean isFlashOn;
    private static FlashController instance;

    public interface FlashStateListener {
        void onFlashOn();

        void onFlashOff();
    }

    public static FlashController getInstance() {
        // Created on the first call and kept after that.
        if (instance == null) {
            instance = new FlashController();
        }
        return instance;
    }

    public static boolean hasFlash(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
    }

    /**
     * The torch of the first camera that has a flash. Throws when the camera is in use or gone.
     */
    public void setFlash(boolean on, FlashStateListener listener, Context context) throws CameraAccessException {
        CameraManager cameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
        for (String id : cameraManager.getCameraIdList()) {
            // FLASH_INFO_AVAILABLE can be null, and Boolean.TRUE.equals counts null as no flash
            // instead of failing on unboxing.
            if (Boolean.TRUE.equals(cameraManager.getCameraCharacteristics(id).get(CameraCharacteristics.FLASH_INFO_AVAILABLE))) {
                cameraManager.setTorchMode(id, on);
                // The flag and the listener change only after setTorchMode returns. If it throws,
                // both keep their previous state.
                isFlashOn = on;
                if (on) {
                    listener.onFlashOn();
                } else {
                    listener.onFlashOff();
                }
                // Only the first camera with a flash is switched. With no such camera nothing
                // changes and the listener is never called.
                return;
            }
        }
    }
}
