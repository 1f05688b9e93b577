/*
 * Collects recording settings in fields, then turns them into one start Intent for
 * ScreenRecordService. The setters only store values, and startScreenRecording reads them, so a
 * change made after a start applies to the next start. startScreenRecording also fixes filePath,
 * which getFilePath returns afterwards, and registers a ResultReceiver on the main looper so that
 * listener calls run on the main thread. stop asks the system to stop the service.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ResultReceiver;

import com.hbisoft.hbrecorder.ScreenRecordService;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Records the screen through ScreenRecordService with the settings given here, and passes the
 * service's reports (started, completed, error) to its listener.
 */
public class ScreenRecorder {

    public Context context;
    public ScreenRecorderListener listener;
    /**
     * False until enableCustomSettings is called; while false, none of the audio, encoder, size,
     * frame-rate, bitrate or format fields is sent.
     */
    public boolean customSettings;
    public boolean audioEnabled = true;
    public String audioSource = "DEFAULT";
    public String videoEncoder = "DEFAULT";
    /**
     * Both are 0 until setVideoSize is called, and 0 is sent if custom settings are on without
     * that call.
     */
    public int videoHeight;
    public int videoWidth;
    public int frameRate = 30;
    /**
     * 4,000,000 bits per second, that is 4 Mbit/s; frameRate defaults to 30.
     */
    public int bitrate = 4000000;
    public String outputFormat = "DEFAULT";
    public String fileName;
    public String outputPath;
    public Uri outputUri;
    /**
     * Set by startScreenRecording: the built path when writing to a folder, or null when an output
     * Uri is used.
     */
    public String filePath;

    public ScreenRecorder(Context context, ScreenRecorderListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * Without this call the service records with its own defaults (screen size, audio on).
     */
    public void enableCustomSettings() {
        customSettings = true;
    }

    public void setAudioEnabled(boolean enabled) {
        audioEnabled = enabled;
    }

    /** "DEFAULT", "CAMCODER" or "MIC". */
    public void setAudioSource(String source) {
        audioSource = source;
    }

    /** "DEFAULT", "H264", "H263", "HEVC", "MPEG_4_SP" or "VP8". */
    public void setVideoEncoder(String encoder) {
        videoEncoder = encoder;
    }

    /**
     * The longer side first: the video is upright like the phone's screen, so 1920, 1080 gives a
     * 1080 wide, 1920 high video.
     */
    public void setVideoSize(int height, int width) {
        videoHeight = height;
        videoWidth = width;
    }

    public void setFrameRate(int fps) {
        frameRate = fps;
    }

    public void setBitrate(int bitsPerSecond) {
        bitrate = bitsPerSecond;
    }

    /** "DEFAULT", "MPEG_4", "THREE_GPP" or "WEBM". */
    public void setOutputFormat(String format) {
        outputFormat = format;
    }

    public void setFileName(String name) {
        fileName = name;
    }

    /** The folder the video is written to, when no output Uri is set. */
    public void setOutputPath(String path) {
        outputPath = path;
    }

    public void setOutputUri(Uri uri) {
        outputUri = uri;
    }

    public boolean hasOutputUri() {
        return outputUri != null;
    }

    public String getFilePath() {
        return filePath;
    }

    public void startScreenRecording(Intent data, int resultCode, Activity activity) {
        Intent intent = new Intent(context, ScreenRecordService.class);
        intent.putExtra(ScreenRecordService.EXTRA_RESULT_CODE, resultCode);
        intent.putExtra(ScreenRecordService.EXTRA_DATA, data);
        if (customSettings) {
            intent.putExtra(ScreenRecordService.EXTRA_AUDIO, audioEnabled);
            intent.putExtra(ScreenRecordService.EXTRA_AUDIO_SOURCE, audioSource);
            intent.putExtra(ScreenRecordService.EXTRA_VIDEO_ENCODER, videoEncoder);
            intent.putExtra(ScreenRecordService.EXTRA_WIDTH, videoWidth);
            intent.putExtra(ScreenRecordService.EXTRA_HEIGHT, videoHeight);
            intent.putExtra(ScreenRecordService.EXTRA_FRAME_RATE, frameRate);
            intent.putExtra(ScreenRecordService.EXTRA_BITRATE, bitrate);
            intent.putExtra(ScreenRecordService.EXTRA_OUTPUT_FORMAT, outputFormat);
        }
        // An output Uri takes precedence over outputPath and fileName, which this branch then
        // ignores.
        if (outputUri != null) {
            filePath = null;
            intent.putExtra(ScreenRecordService.EXTRA_OUTPUT_URI, outputUri);
        } else {
            // Without a file name, the start time is used, formatted as yyyy-MM-dd-HH-mm-ss in the
            // default locale.
            String name = fileName != null ? fileName
                    : new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss", Locale.getDefault()).format(new Date());
            // WEBM gives .webm, THREE_GPP gives .3gp, and DEFAULT, MPEG_4 or any other value gives
            // .mp4. For example, outputPath /v, fileName clip and THREE_GPP give /v/clip.3gp.
            // outputPath must be set on this branch.
            String extension = "WEBM".equals(outputFormat) ? ".webm" : "THREE_GPP".equals(outputFormat) ? ".3gp" : ".mp4";
            filePath = outputPath + "/" + name + extension;
            intent.putExtra(ScreenRecordService.EXTRA_OUTPUT_PATH, filePath);
        }
        // Each start sends a new receiver. Its Handler on the main looper makes onReceiveResult,
        // and so the listener, run on the main thread.
        intent.putExtra(ScreenRecordService.EXTRA_LISTENER, new ResultReceiver(new Handler(Looper.getMainLooper())) {
            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {
                if (resultCode == ScreenRecordService.RESULT_STARTED) {
                    listener.onRecordStarted();
                } else if (resultCode == ScreenRecordService.RESULT_COMPLETED) {
                    listener.onRecordCompleted();
                } else {
                    listener.onRecordError(resultData.getInt(ScreenRecordService.EXTRA_ERROR_CODE),
                            resultData.getString(ScreenRecordService.EXTRA_ERROR_REASON));
                }
            }
        });
        context.startService(intent);
    }

    public void stop() {
        context.stopService(new Intent(context, ScreenRecordService.class));
    }
}
