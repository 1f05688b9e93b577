/*
 * A record button that steps through three states on each tap: idle, a three-second countdown,
 * then recording, and back to idle. A tap in the idle state starts a CountDownTimer; when it
 * finishes, the button turns red and RecordActivity is launched. A tap during the countdown
 * cancels it, and a tap while recording stops the static recorder. Every tap first checks the
 * audio and storage permissions and asks for them if any is missing. The state is a static field
 * shared by all instances. refreshState rebuilds the icons from whether ScreenRecordService is
 * running and from the countdown counter.
 */
package com.solravex.centernotification.view.icontrol.groupapp;

import android.Manifest;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.hbisoft.hbrecorder.ScreenRecordService;
import com.solravex.centernotification.R;
import com.solravex.centernotification.controller.app.AppInstance;
import com.solravex.centernotification.controller.screenrecord.RecordActivity;
import com.solravex.centernotification.view.icontrol.base.RelativeLayoutBase;

import unnamed.AppLauncher;
import unnamed.ScreenRecorder;
import unnamed.SettingClickListener;
import androidx.core.content.ContextCompat;

public class ScreenRecordView extends RelativeLayoutBase {

    /**
     * Static, so every instance reads and writes the same value; toggleRecord, the countdown's
     * onFinish, setIconStopRecord and refreshState all assign it.
     */
    public static RecordState state;

    /**
     * Reassigned by initView on every construction, so it holds the most recently built view, not
     * necessarily the one built by getInstance.
     */
    public static ScreenRecordView instance;

    /**
     * Counts down from 3 while the timer runs; refreshState reads a value of 1 or 2 as a countdown
     * still in progress.
     */
    public int countDown = 3;
    public CountDownTimer countDownTimer;
    public ImageView circleBig;
    public ImageView circleSmall;
    public TextView countDownText;
    public Handler handler;
    public Context context;

    public SettingClickListener settingListener;

    /**
     * Lazily creates a view only when none exists yet; otherwise it returns whatever initView last
     * stored, whatever context is passed.
     */
    public static ScreenRecordView getInstance(Context context) {
        if (instance == null) {
            instance = new ScreenRecordView(context);
        }
        return instance;
    }

    public ScreenRecordView(Context context) {
        super(context);
        initView(context);
    }

    public ScreenRecordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public ScreenRecordView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Every constructor funnels here, so all of them reset the shared state to NONE before
     * refreshState derives the real state and redraws.
     */
    public final void initView(Context context) {
        this.context = context;
        instance = this;
        handler = new Handler(Looper.getMainLooper());
        state = RecordState.NONE;

        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.layout_action_record, this, true);
        setBackgroundResource(R.drawable.background_boder_radius_gray);

        circleBig = findViewById(R.id.circle_big);
        circleSmall = findViewById(R.id.circle_small);
        countDownText = findViewById(R.id.tv_count_down);
        refreshState();
    }

    /**
     * Resets to the gray idle look and cancels any pending countdown so that its onFinish cannot
     * later open the recorder; countDown itself is left unchanged.
     */
    public void setIconStopRecord() {
        setBackgroundResource(R.drawable.background_boder_radius_gray);
        circleSmall.setVisibility(View.VISIBLE);
        circleBig.setImageResource(R.drawable.ic_record_circle_big);
        circleSmall.setImageResource(R.drawable.ic_record_circle_small);
        countDownText.setVisibility(View.GONE);
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        state = RecordState.NONE;
    }


    public void setOnClickSettingListener(SettingClickListener listener) {
        this.settingListener = listener;
    }

    /**
     * Applies one value to all four sides of both circle images, then requests a layout so the new
     * insets take effect.
     */
    public void setPadding(int padding) {
        circleBig.setPadding(padding, padding, padding, padding);
        circleSmall.setPadding(padding, padding, padding, padding);
        circleBig.requestLayout();
        circleSmall.requestLayout();
    }

    /**
     * Only runs the state machine when all three permissions are granted. Below API 21 it shows a
     * toast and leaves the state untouched.
     */
    @Override
    public void toggleRecord() {
        //kiểm tra xem ứng dụng đã yêu cầu quyền hay chưa .
        //nếu đã cho quyền => bắt đầu làm việc còn vì không thì hiện popup
        if (
                ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO) ==
                        PackageManager.PERMISSION_GRANTED
                        && ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) ==
                        PackageManager.PERMISSION_GRANTED
                        && ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) ==
                        PackageManager.PERMISSION_GRANTED
        ) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if (state == RecordState.NONE) {
                    state = RecordState.PREPARE;
                    startCountDown();
                    showPrepareIcons();
                } else if (state == RecordState.PREPARE) {
                    // Cancelling during the countdown stops onFinish from firing, so
                    // RecordActivity is never opened.
                    state = RecordState.NONE;
                    setIconStopRecord();
                } else if (state == RecordState.RECORD) {
                    // stopRecording needs the static recorder to be non-null by the time a
                    // RECORD-state tap arrives.
                    state = RecordState.NONE;
                    stopRecording();
                    setIconStopRecord();
                }
            } else {
                //api nho hon 21
                Toast.makeText(context, R.string.api_nho_hon_hai_lam, Toast.LENGTH_LONG).show();
            }
        } else {
            // With a permission missing, it fires the listener's callback and, 300 ms later on the
            // main looper, asks for all three permissions through the application context.
            if (settingListener != null)
                settingListener.onSettingClick();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    AppLauncher.requestPermissions(
                            AppInstance.appContext, new String[]{
                                    Manifest.permission.RECORD_AUDIO,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                    Manifest.permission.READ_EXTERNAL_STORAGE
                            });
                }
            }, 300);
        }
    }


    /**
     * Scans running services for ScreenRecordService by class name. It returns false when the
     * system service is unavailable or when no entry matches.
     */
    public final boolean isServiceRunning() {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager != null) {
            for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
                if (ScreenRecordService.class.getName().equals(service.service.getClassName()))
                    return true;
            }
        }
        return false;
    }

    public final void startCountDown() {
        countDown = 3;
        countDownText.setText("" + countDown);
        // Runs 3000 ms with a tick about every 1000 ms; the first tick comes right after start,
        // with about 3000 ms left.
        countDownTimer = new CountDownTimer(3000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Post-decrement shows the current value and then lowers it. For example, with
                // countDown = 3 the text shows "3" and the field becomes 2.
                countDownText.setText("" + countDown--);
            }

            @Override
            public void onFinish() {

                // At the end of the countdown, the state moves to RECORD before the activity
                // starts, so a tap from then on stops recording.
                state = RecordState.RECORD;
                setRecordingIcons();
                openRecordActivity();
                if (settingListener != null)
                    settingListener.onSettingClick();
            }
        };

        countDownTimer.start();
    }

    public final void showPrepareIcons() {
        circleBig.setImageResource(R.drawable.ic_record_circle_big);
        circleSmall.setVisibility(View.GONE);
        countDownText.setVisibility(View.VISIBLE);
    }

    public final void setRecordingIcons() {
        setBackgroundResource(R.drawable.background_boder_radius_white);
        circleSmall.setVisibility(View.VISIBLE);
        circleBig.setImageResource(R.drawable.ic_record_circle_big_red);
        circleSmall.setImageResource(R.drawable.ic_record_circle_small_red);
        countDownText.setVisibility(View.GONE);
    }

    public final void openRecordActivity() {
        Intent intent = new Intent(context, RecordActivity.class);
        intent.putExtra("Screen Recorder", 0);
        // A new task is required because the activity is started from the application context, not
        // from an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.getApplicationContext().startActivity(intent);
    }

    /**
     * Shared by all instances; it is assigned outside this class, and stopRecording only calls
     * stop on it.
     */
    public static ScreenRecorder recorder;

    public final void stopRecording() {
        recorder.stop();
        if (settingListener != null)
            settingListener.onSettingClick();
    }

    @Override
    public void onVisible() {
        handleVisible();
    }

    @Override
    public void onHidden() {
        handleHidden();
    }

    /**
     * Gives a running service priority over the countdown counter. The three branches repeat the
     * icon changes of setIconStopRecord, showPrepareIcons and setRecordingIcons, so each state
     * looks the same whichever path draws it.
     */
    public final void refreshState() {
        // refresh lại giao diện
        boolean serviceRunning = isServiceRunning();
        if (serviceRunning) {
            state = RecordState.RECORD;
        } else {
            // A counter of 1 or 2 is treated as a countdown in progress; 0 or 3 counts as idle.
            if (countDown > 0 && countDown < 3) {
                state = RecordState.PREPARE;
            } else {
                state = RecordState.NONE;
            }
        }
        if (state == RecordState.NONE) {
            setBackgroundResource(R.drawable.background_boder_radius_gray);
            circleSmall.setVisibility(View.VISIBLE);
            circleBig.setImageResource(R.drawable.ic_record_circle_big);
            circleSmall.setImageResource(R.drawable.ic_record_circle_small);
            countDownText.setVisibility(View.GONE);
            if (countDownTimer != null) {
                countDownTimer.cancel();
            }
        } else if (state == RecordState.PREPARE) {
            circleBig.setImageResource(R.drawable.ic_record_circle_big);
            circleSmall.setVisibility(View.GONE);
            countDownText.setVisibility(View.VISIBLE);
        } else if (state == RecordState.RECORD) {
            setBackgroundResource(R.drawable.background_boder_radius_white);
            circleSmall.setVisibility(View.VISIBLE);
            circleBig.setImageResource(R.drawable.ic_record_circle_big_red);
            circleSmall.setImageResource(R.drawable.ic_record_circle_small_red);
            countDownText.setVisibility(View.GONE);
        }

    }

    /**
     * NONE is idle, PREPARE is the countdown, and RECORD means the recorder is active;
     * toggleRecord cycles them in that order.
     */
    public enum RecordState {NONE, PREPARE, RECORD}

}
