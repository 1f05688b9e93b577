/*
 * Keeps one MediaProjection for the service's whole life and turns each start intent into at most
 * one screen frame. onStartCommand builds the projection from the first intent that carries a
 * grant. captureFrame then creates the display and reader. The first image is copied out,
 * releaseDisplay tears both down, and the frame goes to the service. A non-null virtualDisplay
 * marks a capture in progress. If the projection ends, the service stops, and onDestroy releases
 * whatever is still held.
 */
package com.solravex.centernotification.controller.screenrecord;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.ImageReader;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.DisplayMetrics;

import com.solravex.centernotification.controller.service.ICenterService;

/**
 * Holds the screen-capture grant and, on each request, grabs one frame of the screen (a
 * VirtualDisplay drawing into an ImageReader) for the blurred "current screen" background. The
 * frame goes to ICenterService.onBlurBitmapCaptured.
 */
public class ScreenCaptureService extends Service {

    /**
     * Null until a start intent brings a usable grant. After that it is kept and reused for every
     * later capture.
     */
    public MediaProjection mediaProjection;
    /**
     * Non-null only from captureFrame until the first image arrives. onStartCommand checks it to
     * avoid starting a second capture.
     */
    public VirtualDisplay virtualDisplay;
    public ImageReader imageReader;

    /** Starts the service with a grant, then captures a frame. */
    public static Intent createStartIntent(Context context, int resultCode, Intent data) {
        // Adds the grant extras to the same intent newCaptureIntent builds, so both kinds of
        // request start the service the same way. onStartCommand falls back to 0 when "resultCode"
        // is missing.
        return newCaptureIntent(context).putExtra("resultCode", resultCode).putExtra("data", data);
    }

    /** Captures a frame with the grant the service already holds. */
    public static Intent newCaptureIntent(Context context) {
        return new Intent(context, ScreenCaptureService.class);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // A start-only service: binding returns no binder.
        return null;
    }

    // Once for the service's life: it stays in the foreground while frames are requested.
    @Override
    public void onCreate() {
        super.onCreate();
        startInForeground();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Intent data = intent.getParcelableExtra("data");
        // A grant is used once: later start intents reuse the projection already made from it.
        if (mediaProjection == null && data != null) {
            MediaProjectionManager manager = (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);
            mediaProjection = manager.getMediaProjection(intent.getIntExtra("resultCode", 0), data);
            if (mediaProjection != null) {
                // The user or the system may end the projection at any time.
                mediaProjection.registerCallback(new MediaProjection.Callback() {
                    @Override
                    public void onStop() {
                        stopSelf();
                    }
                }, null);
            }
        }
        // With no projection, whether no grant was ever given or getMediaProjection returned null,
        // there is nothing to capture with, so the service ends.
        if (mediaProjection == null) {
            stopSelf();
        } else if (virtualDisplay == null) {
            // A request that comes while a frame is being taken is served by that frame.
            captureFrame();
        }
        return START_NOT_STICKY;
    }

    public final void captureFrame() {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        final int width = metrics.widthPixels;
        final int height = metrics.heightPixels;
        // RGBA_8888 stores four bytes per pixel, the same layout an ARGB_8888 bitmap holds in
        // memory, so the buffer copies straight in. The reader has room for two images, but only
        // the first is read.
        imageReader = ImageReader.newInstance(width, height, PixelFormat.RGBA_8888, 2);
        imageReader.setOnImageAvailableListener(new ImageReader.OnImageAvailableListener() {
            @Override
            public void onImageAvailable(ImageReader reader) {
                Image image = reader.acquireNextImage();
                if (image == null) {
                    return;
                }
                // Rows may be padded past the screen width: copy whole rows, then crop.
                Image.Plane plane = image.getPlanes()[0];
                // Example: a screen 1080 pixels wide with a row stride of 4352 bytes and a pixel
                // stride of 4 gives rows 1088 pixels wide. The copy fills 1088 by height, and the
                // crop below keeps the left 1080.
                Bitmap rows = Bitmap.createBitmap(plane.getRowStride() / plane.getPixelStride(), height, Bitmap.Config.ARGB_8888);
                rows.copyPixelsFromBuffer(plane.getBuffer());
                // Closed as soon as it is copied, before releaseDisplay closes the reader that
                // owns it.
                image.close();
                // Clears virtualDisplay so the next start intent can take a fresh frame; any
                // further images from this display are never read.
                releaseDisplay();
                // Only the cropped, screen-sized bitmap is passed on; the wider rows bitmap stays
                // here.
                ICenterService.getInstance().onBlurBitmapCaptured(Bitmap.createBitmap(rows, 0, 0, width, height));
            }
        }, new Handler(Looper.getMainLooper()));
        // The listener is set before the display exists, so the first frame it posts is caught.
        // AUTO_MIRROR shows the device screen at its own size and density, so each image is a
        // full-screen frame.
        virtualDisplay = mediaProjection.createVirtualDisplay("ScreenCapture", width, height, metrics.densityDpi,
                DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, imageReader.getSurface(), null, null);
    }

    public final void releaseDisplay() {
        if (virtualDisplay != null) {
            virtualDisplay.release();
            virtualDisplay = null;
        }
        if (imageReader != null) {
            imageReader.close();
            imageReader = null;
        }
    }

    public final void startInForeground() {
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // Minimum importance keeps the required foreground notification as quiet as the
            // channel allows. Creating the same channel again on later starts does not add a
            // second one.
            manager.createNotificationChannel(new NotificationChannel("ScreenCapture", "Screen background", NotificationManager.IMPORTANCE_MIN));
            builder = new Notification.Builder(this, "ScreenCapture");
        } else {
            builder = new Notification.Builder(this);
        }
        Notification notification = builder.setContentTitle("Using the screen as background")
                .setSmallIcon(android.R.drawable.ic_menu_gallery).build();
        // From Android 10 a MediaProjection needs a foreground service of this type.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            startForeground(102, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PROJECTION);
        } else {
            startForeground(102, notification);
        }
    }

    @Override
    public void onDestroy() {
        // The display and reader go first, since they were made from the projection that is
        // stopped next.
        releaseDisplay();
        if (mediaProjection != null) {
            mediaProjection.stop();
        }
        super.onDestroy();
    }
}
