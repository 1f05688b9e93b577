/*
 * Checks screen recording from the tile to the saved file. The tile counts down and opens
 * RecordActivity, and a granted capture starts ScreenRecordService with values from the
 * preferences. The service's completion report opens the video, and a refused projection is sent
 * to the listener as an error. The helper drives RecordActivity through the consent result and
 * checks the start intent common to every grant.
 */
package com.solravex.centernotification.controller.screenrecord;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.ResultReceiver;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;

import com.hbisoft.hbrecorder.ScreenRecordService;
import com.solravex.centernotification.view.icontrol.groupapp.ScreenRecordView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import unnamed.ScreenRecorder;
import unnamed.ScreenRecorderListener;

@RunWith(RobolectricTestRunner.class)
public class RecordActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void theRecordTileCountsDownThenOpensRecordActivityAndClosesThePanel() {
        // With these permissions already granted, the tile goes straight to its countdown.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ScreenRecordView tile = new ScreenRecordView(app);
        boolean[] closed = {false};
        tile.setOnClickSettingListener(() -> closed[0] = true);
        long t = SystemClock.uptimeMillis();
        tile.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        tile.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 10, 0));
        // At two seconds the countdown is still running, so nothing has started.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertNull(shadowOf(app).getNextStartedActivity());

        // By three seconds in all, the countdown has ended and RecordActivity is opened.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(RecordActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(0, opened.getIntExtra("Screen Recorder", -1));
        // The tile's state is static and now marks recording, and the settings listener has closed
        // the panel.
        assertEquals(ScreenRecordView.RecordState.RECORD, ScreenRecordView.state);
        assertTrue(closed[0]);
    }

    /** Opens RecordActivity, grants the capture, and returns the recording service's start intent. */
    private Intent grantRecording(Intent grant) {
        RecordActivity activity = Robolectric.buildActivity(RecordActivity.class).setup().get();
        // RecordActivity asks for capture consent through an activity result, which is answered
        // here with RESULT_OK.
        Intent consent = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(consent, Activity.RESULT_OK, grant);
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(ScreenRecordService.class.getName(), start.getComponent().getClassName());
        // The exact grant object and its result code are passed on to the service, and the output
        // URI is the one the activity made.
        assertSame(grant, start.getParcelableExtra(ScreenRecordService.EXTRA_DATA));
        assertEquals(Activity.RESULT_OK, start.getIntExtra(ScreenRecordService.EXTRA_RESULT_CODE, 0));
        assertEquals(activity.mUri, start.getParcelableExtra(ScreenRecordService.EXTRA_OUTPUT_URI));
        return start;
    }

    @Test
    public void theRecorderTakesThePreferencesAndTheGrantAndItsCompletionOpensTheSavedVideo() {
        Intent grant = new Intent();
        Intent start = grantRecording(grant);
        // With no stored preferences, the defaults are audio on, DEFAULT source, encoder and
        // format, 1080 by 1920, 30 frames per second and a bit rate of 4,000,000.
        assertTrue(start.getBooleanExtra(ScreenRecordService.EXTRA_AUDIO, false));
        assertEquals("DEFAULT", start.getStringExtra(ScreenRecordService.EXTRA_AUDIO_SOURCE));
        assertEquals("DEFAULT", start.getStringExtra(ScreenRecordService.EXTRA_VIDEO_ENCODER));
        assertEquals(1080, start.getIntExtra(ScreenRecordService.EXTRA_WIDTH, 0));
        assertEquals(1920, start.getIntExtra(ScreenRecordService.EXTRA_HEIGHT, 0));
        assertEquals(30, start.getIntExtra(ScreenRecordService.EXTRA_FRAME_RATE, 0));
        assertEquals(4000000, start.getIntExtra(ScreenRecordService.EXTRA_BITRATE, 0));
        assertEquals("DEFAULT", start.getStringExtra(ScreenRecordService.EXTRA_OUTPUT_FORMAT));

        // Stopping the static recorder stops the service, but the completion comes only from the
        // receiver below.
        ScreenRecordView.recorder.stop();
        assertEquals(ScreenRecordService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        // The service, stopped, reports the finished recording to the recorder's receiver.
        ((ResultReceiver) start.getParcelableExtra(ScreenRecordService.EXTRA_LISTENER)).send(ScreenRecordService.RESULT_COMPLETED, null);
        // Idling the main looper runs the work the completed report posts, which opens the video.
        ShadowLooper.idleMainLooper();
        Intent view = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertNotNull(view.getData());
        assertEquals(start.getParcelableExtra(ScreenRecordService.EXTRA_OUTPUT_URI), view.getData());
        // The viewer is sent the same output URI the service was given, typed as MP4 video.
        assertEquals("video/mp4", view.getType());

        // commit, not apply, writes the preference before the next grant reads it. The value "3"
        // gives 720 by 1280.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("key_video_resolution", "3").commit();
        start = grantRecording(grant);
        assertEquals(720, start.getIntExtra(ScreenRecordService.EXTRA_WIDTH, 0));
        assertEquals(1280, start.getIntExtra(ScreenRecordService.EXTRA_HEIGHT, 0));
    }

    @Test
    public void aRefusedProjectionIsReportedToTheListenerAndTheServiceStops() {
        List<String> reports = new ArrayList<>();
        ScreenRecorder recorder = new ScreenRecorder(app, new ScreenRecorderListener() {
            @Override public void onRecordStarted() { reports.add("started"); }
            @Override public void onRecordCompleted() { reports.add("completed"); }
            @Override public void onRecordError(int errorCode, String reason) { reports.add(reason); }
        });
        recorder.setOutputPath(app.getCacheDir().getPath());
        // An empty Intent stands for a refused projection. The output path is set first so the
        // file name can be checked.
        recorder.startScreenRecording(new Intent(), Activity.RESULT_OK, null);
        // The file is named inside the given folder and ends in .mp4.
        assertTrue(recorder.getFilePath().startsWith(app.getCacheDir().getPath() + "/"));
        assertTrue(recorder.getFilePath().endsWith(".mp4"));

        // Robolectric does not run the started service by itself, so it is built from the started
        // intent and given one start command.
        ScreenRecordService service = Robolectric.buildService(ScreenRecordService.class,
                shadowOf(app).getNextStartedService()).create().startCommand(0, 1).get();
        ShadowLooper.idleMainLooper();
        // The error is the only report, so no start was ever reported.
        assertEquals(List.of("Screen capture was not granted"), reports);
        // After the error the service stops itself.
        assertTrue(shadowOf(service).isStoppedBySelf());
    }
}
