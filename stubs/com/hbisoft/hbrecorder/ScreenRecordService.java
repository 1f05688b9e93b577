/*
 * Stand-in for the HBRecorder library's ScreenRecordService (no registry here serves the library):
 * a small working replacement written for this app. It records the projected screen with
 * MediaRecorder to the file or Uri it is given and reports start, completion and errors to the
 * ResultReceiver in its start intent (unnamed.ScreenRecorder builds that intent).
 */
package com.hbisoft.hbrecorder;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.MediaRecorder;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.ParcelFileDescriptor;
import android.os.ResultReceiver;
import android.util.DisplayMetrics;

public class ScreenRecordService extends Service {

    public static final String EXTRA_RESULT_CODE = "code";
    public static final String EXTRA_DATA = "data";
    public static final String EXTRA_AUDIO = "audio";
    public static final String EXTRA_AUDIO_SOURCE = "audioSource";
    public static final String EXTRA_VIDEO_ENCODER = "videoEncoder";
    public static final String EXTRA_WIDTH = "width";
    public static final String EXTRA_HEIGHT = "height";
    public static final String EXTRA_FRAME_RATE = "fps";
    public static final String EXTRA_BITRATE = "bitrate";
    public static final String EXTRA_OUTPUT_FORMAT = "outputFormat";
    public static final String EXTRA_OUTPUT_PATH = "path";
    public static final String EXTRA_OUTPUT_URI = "uri";
    public static final String EXTRA_LISTENER = "listener";
    public static final String EXTRA_ERROR_CODE = "errorCode";
    public static final String EXTRA_ERROR_REASON = "reason";
    public static final int RESULT_STARTED = 1;
    public static final int RESULT_COMPLETED = 2;
    public static final int RESULT_ERROR = 3;

    private ResultReceiver listener;
    private MediaRecorder recorder;
    private MediaProjection projection;
    private VirtualDisplay display;
    private ParcelFileDescriptor output;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        listener = intent.getParcelableExtra(EXTRA_LISTENER);
        startInForeground();
        try {
            startRecording(intent);
            listener.send(RESULT_STARTED, null);
        } catch (Exception e) {
            fail(MediaRecorder.MEDIA_RECORDER_ERROR_UNKNOWN, String.valueOf(e.getMessage()));
        }
        return START_NOT_STICKY;
    }

    private void startRecording(Intent intent) throws Exception {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        int width = intent.getIntExtra(EXTRA_WIDTH, metrics.widthPixels);
        int height = intent.getIntExtra(EXTRA_HEIGHT, metrics.heightPixels);
        String format = intent.getStringExtra(EXTRA_OUTPUT_FORMAT);
        recorder = new MediaRecorder();
        recorder.setOnErrorListener(new MediaRecorder.OnErrorListener() {
            @Override
            public void onError(MediaRecorder mediaRecorder, int what, int extra) {
                fail(what, "MediaRecorder error " + what + ", " + extra);
            }
        });
        boolean audio = intent.getBooleanExtra(EXTRA_AUDIO, true);
        if (audio) {
            String source = intent.getStringExtra(EXTRA_AUDIO_SOURCE);
            recorder.setAudioSource("MIC".equals(source) ? MediaRecorder.AudioSource.MIC
                    : "CAMCODER".equals(source) ? MediaRecorder.AudioSource.CAMCORDER : MediaRecorder.AudioSource.DEFAULT);
        }
        recorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
        recorder.setOutputFormat("MPEG_4".equals(format) ? MediaRecorder.OutputFormat.MPEG_4
                : "THREE_GPP".equals(format) ? MediaRecorder.OutputFormat.THREE_GPP
                : "WEBM".equals(format) ? MediaRecorder.OutputFormat.WEBM : MediaRecorder.OutputFormat.DEFAULT);
        Uri uri = intent.getParcelableExtra(EXTRA_OUTPUT_URI);
        if (uri != null) {
            output = getContentResolver().openFileDescriptor(uri, "rw");
            recorder.setOutputFile(output.getFileDescriptor());
        } else {
            recorder.setOutputFile(intent.getStringExtra(EXTRA_OUTPUT_PATH));
        }
        recorder.setVideoSize(width, height);
        recorder.setVideoEncoder(videoEncoder(intent.getStringExtra(EXTRA_VIDEO_ENCODER)));
        if (audio) {
            // No audio bitrate or sampling rate is read or set, so MediaRecorder's defaults apply,
            // where HBRecorder lets the caller choose both.
            recorder.setAudioEncoder("WEBM".equals(format) ? MediaRecorder.AudioEncoder.VORBIS : MediaRecorder.AudioEncoder.AAC);
        }
        recorder.setVideoEncodingBitRate(intent.getIntExtra(EXTRA_BITRATE, 4000000));
        recorder.setVideoFrameRate(intent.getIntExtra(EXTRA_FRAME_RATE, 30));
        recorder.prepare();
        MediaProjectionManager manager = (MediaProjectionManager) getSystemService(MEDIA_PROJECTION_SERVICE);
        projection = manager.getMediaProjection(intent.getIntExtra(EXTRA_RESULT_CODE, 0), intent.getParcelableExtra(EXTRA_DATA));
        if (projection == null) {
            throw new IllegalStateException("Screen capture was not granted");
        }
        // Ending the projection (by the user or the system) ends the recording.
        projection.registerCallback(new MediaProjection.Callback() {
            @Override
            public void onStop() {
                stopSelf();
            }
        }, null);
        display = projection.createVirtualDisplay("ScreenRecordService", width, height, metrics.densityDpi,
                DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, recorder.getSurface(), null, null);
        recorder.start();
    }

    private static int videoEncoder(String name) {
        if ("H264".equals(name)) return MediaRecorder.VideoEncoder.H264;
        if ("H263".equals(name)) return MediaRecorder.VideoEncoder.H263;
        if ("HEVC".equals(name)) return MediaRecorder.VideoEncoder.HEVC;
        if ("MPEG_4_SP".equals(name)) return MediaRecorder.VideoEncoder.MPEG_4_SP;
        if ("VP8".equals(name)) return MediaRecorder.VideoEncoder.VP8;
        return MediaRecorder.VideoEncoder.DEFAULT;
    }

    private void startInForeground() {
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("ScreenRecordService", "Screen recording", NotificationManager.IMPORTANCE_LOW);
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(channel);
            builder = new Notification.Builder(this, "ScreenRecordService");
        } else {
            builder = new Notification.Builder(this);
        }
        // The notification title and icon are fixed here, where HBRecorder lets the caller set the
        // notification's text and icon.
        Notification notification = builder.setContentTitle("Recording the screen")
                .setSmallIcon(android.R.drawable.presence_video_online).build();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            startForeground(101, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PROJECTION);
        } else {
            startForeground(101, notification);
        }
    }

    /** Reports the error, releases what was set up and stops; a later onDestroy reports nothing more. */
    private void fail(int code, String reason) {
        sendError(code, reason);
        release();
        stopSelf();
    }

    private void sendError(int code, String reason) {
        Bundle bundle = new Bundle();
        bundle.putInt(EXTRA_ERROR_CODE, code);
        bundle.putString(EXTRA_ERROR_REASON, reason);
        listener.send(RESULT_ERROR, bundle);
    }

    @Override
    public void onDestroy() {
        if (recorder != null) {
            try {
                recorder.stop();
                listener.send(RESULT_COMPLETED, null);
            } catch (RuntimeException e) {
                // stop() throws when no frame was recorded; the file is then unusable
                sendError(MediaRecorder.MEDIA_RECORDER_ERROR_UNKNOWN, String.valueOf(e.getMessage()));
            }
        }
        release();
        super.onDestroy();
    }

    private void release() {
        if (recorder != null) {
            recorder.release();
            recorder = null;
        }
        if (display != null) {
            display.release();
            display = null;
        }
        if (projection != null) {
            projection.stop();
            projection = null;
        }
        try {
            if (output != null) output.close();
        } catch (java.io.IOException ignored) {
        }
        output = null;
    }
}
