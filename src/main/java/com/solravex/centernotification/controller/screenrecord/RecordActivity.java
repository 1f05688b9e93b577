/*
 * Runs one screen recording per launch. It builds the shared recorder, copies the user's recording
 * settings from default shared preferences into it, and asks for screen capture consent. On
 * approval it sets an output target, starts recording and leaves the screen. From Android Q on,
 * the output is a MediaStore video row under Movies/ScreenRecord whose Uri is kept in fields;
 * earlier versions write into a folder in public Movies storage. The recorder reports back through
 * the listener methods, and on completion the video is published or media-scanned, the record
 * view's icon is reset, a toast shows the saved location and a viewer is opened.
 */
package com.solravex.centernotification.controller.screenrecord;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaScannerConnection;
import android.media.projection.MediaProjectionManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.solravex.centernotification.R;
import com.solravex.centernotification.view.icontrol.groupapp.ScreenRecordView;

import java.io.File;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.Locale;

import unnamed.ScreenRecorder;
import unnamed.ScreenRecorderListener;

public class RecordActivity extends AppCompatActivity implements ScreenRecorderListener {

    /**
     * Resolver, values and Uri are filled only by prepareOutput on Q and later;
     * publishPendingVideo and onRecordCompleted reuse them, so they stay null on older versions.
     */
    public ContentResolver resolver;
    public ContentValues contentValues;
    public Uri mUri;
    /**
     * Set in onCreate and used by onRecordCompleted to look up the record view.
     */
    public Context context;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recorder);
        context = this;
        // The recorder is kept in a static field on ScreenRecordView, where the view can reach it;
        // passing this activity as listener sends start, error and completion callbacks here.
        ScreenRecordView.recorder = new ScreenRecorder(this, this);

        // A missing extra reads as 0, so a plain launch starts recording at once; any other value
        // only shows the layout.
        int extra = getIntent().getIntExtra("Screen Recorder", 0);
        if (extra == 0) {
            startRecording();
        }
    }

    public final void createRecordFolder() {
        // Same location that prepareOutput hands to the recorder below Q.
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES), "ScreenRecord");
        if (!folder.exists()) {
            // mkdirs also creates missing parent folders; only success is logged.
            if (folder.mkdirs()) {
                Log.i("Folder ", "created");
            }
        }
    }

    public final void startRecording() {
        ScreenRecordView.recorder.enableCustomSettings();
        applyPreferences();
        MediaProjectionManager mediaProjectionManager = (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        Intent permissionIntent = (mediaProjectionManager !=null) ? mediaProjectionManager.createScreenCaptureIntent() : null;
        // Request code 777 is the value onActivityResult checks to recognise the consent answer.
        startActivityForResult(permissionIntent,777);
    }

    /**
     * Maps each stored list choice, saved as a string index, to a recorder setting. A missing key
     * gets the default set in its else branch, while a stored value outside the listed cases makes
     * no call and leaves that setting as the recorder already had it. For example
     * key_video_resolution "3" gives 1280 by 720, and no stored value gives 1920 by 1080.
     */
    public final void applyPreferences() {

        //Get Preferences
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

        //Audio
        boolean mustRecAudio = prefs.getBoolean("key_record_audio", true);
        // Audio counts as on when the key was never stored.
        ScreenRecordView.recorder.setAudioEnabled(mustRecAudio);
        String audioSource = prefs.getString("key_audio_source", null);

        if (audioSource != null) {
            switch (audioSource) {
                case "0":
                    //DEFAULT
                    ScreenRecordView.recorder.setAudioSource("DEFAULT");
                    break;
                case "1":
                    //CAMCODER
                    ScreenRecordView.recorder.setAudioSource("CAMCODER");
                    break;
                case "2":
                    //MIC
                    ScreenRecordView.recorder.setAudioSource("MIC");
                    break;
            }
        }else {
            ScreenRecordView.recorder.setAudioSource("DEFAULT"); //Set the variable to the default setting
        }

        String videoEncoder = prefs.getString("key_video_encoder", null);

        if (videoEncoder != null) {
            switch (videoEncoder) {
                case "0":
                    //DEFAULT
                    ScreenRecordView.recorder.setVideoEncoder("DEFAULT");
                    break;
                case "1":
                    //H264
                    ScreenRecordView.recorder.setVideoEncoder("H264");
                    break;
                case "2":
                    //H263
                    ScreenRecordView.recorder.setVideoEncoder("H263");
                    break;
                case "3":
                    //HEVC
                    ScreenRecordView.recorder.setVideoEncoder("HEVC");
                    break;
                case "4":
                    //MPEG_4_SP
                    ScreenRecordView.recorder.setVideoEncoder("MPEG_4_SP");
                    break;
                case "5":
                    //VP8
                    ScreenRecordView.recorder.setVideoEncoder("VP8");
                    break;
            }
        }else {
            ScreenRecordView.recorder.setVideoEncoder("DEFAULT"); //Set the variable to the default setting
        }

        //Video
        String videoResolution = prefs.getString("key_video_resolution",null);
        if(videoResolution!=null){
            switch (videoResolution) {
                case "0":
                    //SD (240p)
                    ScreenRecordView.recorder.setVideoSize(426, 240);
                    break;
                case "1":
                    //SD (360p)
                    ScreenRecordView.recorder.setVideoSize(640, 360);
                    break;
                case "2":
                    //HD 480p
                    ScreenRecordView.recorder.setVideoSize(854, 480);
                    break;
                case "3":
                    //HD 720p
                    ScreenRecordView.recorder.setVideoSize(1280, 720);
                    break;
                case "4":
                    //FHD 1080p
                    ScreenRecordView.recorder.setVideoSize(1920, 1080);
                    break;
            }
        }else {
            ScreenRecordView.recorder.setVideoSize(1920, 1080); //Set the variable to the default setting
        }

        // Frame-rate indexes run from fastest to slowest: "0" is 60 fps and "5" is 24; an absent
        // key means 30.
        String videoFrameRate = prefs.getString("key_video_fps", null);
        if(videoFrameRate!=null){
            switch (videoFrameRate) {
                case "0":
                    ScreenRecordView.recorder.setFrameRate(60);
                    break;
                case "1":
                    ScreenRecordView.recorder.setFrameRate(50);
                    break;
                case "2":
                    ScreenRecordView.recorder.setFrameRate(48);
                    break;
                case "3":
                    ScreenRecordView.recorder.setFrameRate(30);
                    break;
                case "4":
                    ScreenRecordView.recorder.setFrameRate(25);
                    break;
                case "5":
                    ScreenRecordView.recorder.setFrameRate(24);
                    break;
            }
        }else {
            ScreenRecordView.recorder.setFrameRate(30); //Set the variable to the default setting
        }

        // Bitrate indexes start at "1" for 12,000,000 bits per second and fall to "8" for
        // 1,000,000; an absent key means 4,000,000.
        String videoBitrate = prefs.getString("key_video_bitrate", null);
        if(videoBitrate != null){
            switch (videoBitrate) {
                case "1":
                    ScreenRecordView.recorder.setBitrate(12000000);
                    break;
                case "2":
                    ScreenRecordView.recorder.setBitrate(8000000);
                    break;
                case "3":
                    ScreenRecordView.recorder.setBitrate(7500000);
                    break;
                case "4":
                    ScreenRecordView.recorder.setBitrate(5000000);
                    break;
                case "5":
                    ScreenRecordView.recorder.setBitrate(4000000);
                    break;
                case "6":
                    ScreenRecordView.recorder.setBitrate(2500000);
                    break;
                case "7":
                    ScreenRecordView.recorder.setBitrate(1500000);
                    break;
                case "8":
                    ScreenRecordView.recorder.setBitrate(1000000);
                    break;
            }
        }else {
            //Set the default bitrate of 4 Mbps
            ScreenRecordView.recorder.setBitrate(4000000);
        }

        //Output
        String outputFormat = prefs.getString("key_output_format", null);
        if(outputFormat != null) {
            switch (outputFormat) {
                case "0":
                    //DEFAULT
                    ScreenRecordView.recorder.setOutputFormat("DEFAULT");
                    break;
                case "1":
                    //MPEG_4
                    ScreenRecordView.recorder.setOutputFormat("MPEG_4");
                    break;
                case "2":
                    //THREE_GPP
                    ScreenRecordView.recorder.setOutputFormat("THREE_GPP");
                    break;
                case "3":
                    //WEBM
                    ScreenRecordView.recorder.setOutputFormat("WEBM");
                    break;
            }
        }else{
            ScreenRecordView.recorder.setOutputFormat("DEFAULT"); //Set the variable to the default setting
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode,resultCode,data);
        // Screen capture through MediaProjection needs Lollipop, so older versions ignore the
        // result.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP){return;}
        if(requestCode == 777){
            // A refused or cancelled consent does nothing, and the activity stays open.
            if(resultCode == RESULT_OK){
                // The output target is set on the recorder before startScreenRecording receives
                // the consent data.
                prepareOutput();
                ScreenRecordView.recorder.startScreenRecording(data, resultCode, this);
                // Leaves the screen once recording has been started.
                onBackPressed();
            }
        }
    }

    /**
     * The pattern joins year, month, day, hour, minute and second with dashes, so two recordings
     * begun in the same second get the same name.
     */
    public final String createFileName() {
        String filename = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss", Locale.getDefault()).format(new Date(System.currentTimeMillis()));
        return filename.replace(" ", "");
    }

    public final void scanAndOpenVideo() {
        // Registers the file at the recorder's path with the media store; null MIME types let the
        // scanner infer the type from the file.
        MediaScannerConnection.scanFile(RecordActivity.this,
                new String[]{ScreenRecordView.recorder.getFilePath()}, null,
                new MediaScannerConnection.OnScanCompletedListener() {
                    @Override
                    public void onScanCompleted(String path, Uri uri) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        intent.setDataAndType(uri, "video/mp4");
                        // The viewer is started from the scan callback, which arrives after
                        // scanning finishes, and it opens in a new task.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }
                });
    }
    /**
     * Returns the Uri set by prepareOutput; it stays null below Q or before consent was granted.
     */
    public static Uri getVideoUri(RecordActivity recordActivity) {
        return recordActivity.mUri;
    }

    public final void showToast(String message) {
        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
    }

    /**
     * Chooses the recorder's destination by Android version. From Q on, a MediaStore row under
     * Movies/ScreenRecord is inserted and its Uri and file name are handed to the recorder, with
     * resolver, values and Uri kept for publishPendingVideo. Before Q, the folder is created and
     * its absolute path is given instead.
     */
    public final void prepareOutput() {

        String fileName = createFileName();
        if(Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {

            resolver = getContentResolver();
            contentValues = new ContentValues();
            contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, "Movies/" + "ScreenRecord");
            contentValues.put(MediaStore.Video.Media.TITLE, fileName);
            contentValues.put(MediaStore.Video.Media.DISPLAY_NAME, fileName);
            contentValues.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
            // insert returns the new row's content Uri, or null if the provider does not create
            // one.
            mUri = resolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, contentValues);
            ScreenRecordView.recorder.setFileName(fileName);
            ScreenRecordView.recorder.setOutputUri(mUri);

        }
        else{
            //This will require storage permissions
            createRecordFolder();
            ScreenRecordView.recorder.setOutputPath(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES) + "/" + "ScreenRecord");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }
    /**
     * Ends a recording in steps: makes the file visible, then resets the record view's icon if
     * that view exists, then reports the saved location.
     */
    @Override
    public void onRecordCompleted() {
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){
            if(ScreenRecordView.recorder.hasOutputUri()){
                // When the recorder wrote to a Uri, Q and later publish the MediaStore row, while
                // older versions scan the file by path.
                if(Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q){
                    publishPendingVideo();
                }
                else{
                    scanAndOpenVideo();
                }
            }else{
                //No need of update
                scanAndOpenVideo();
            }
        }
        // getInstance may return null, and the icon update is skipped then.
        ScreenRecordView screenRecordView = ScreenRecordView.getInstance(context);
        if (screenRecordView != null) {
            screenRecordView.setIconStopRecord();
        }
        // From Q on the toast shows the Uri's path and the video is opened here with the
        // MediaStore Uri; earlier versions show the file path and leave opening to
        // scanAndOpenVideo.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            showToast("Saved file: " + mUri.getPath());
            Intent intent = new Intent(Intent.ACTION_VIEW, mUri);
            intent.setDataAndType(mUri, "video/mp4");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }else {
            showToast("Saved file: " + ScreenRecordView.recorder.getFilePath());
        }
    }

    /**
     * Reuses the values object from prepareOutput, cleared so only IS_PENDING is written; setting
     * it to 0 makes the row visible to other apps. It needs prepareOutput to have run on Q or
     * later, since contentValues and mUri are set only there.
     */
    public final void publishPendingVideo() {
        contentValues.clear();
        contentValues.put(MediaStore.Video.Media.IS_PENDING, 0);
        getContentResolver().update(mUri,contentValues,null,null);
    }

    /**
     * Start and error callbacks are only logged.
     */
    @Override
    public void onRecordStarted() {
        Log.e("HBRecorder", "HBRecorderOnStart called");
    }

    @Override
    public void onRecordError(int errorCode, String reason) {
        Log.e("HBRecorderOnError", reason);
    }
}
