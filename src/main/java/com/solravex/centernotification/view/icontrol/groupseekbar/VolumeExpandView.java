/*
 * A compound view with six vertical seek bars, each bound to one audio stream's volume through the
 * MediaPlaybackHelper singleton. initView reads each stream's minimum and maximum once, finds the
 * bars and icons, and attaches one listener per bar. A user drag turns 0..255 progress into a
 * stream volume, writes it through the helper and calls that stream's refresh method. The refresh
 * reads the volume back, converts it to progress, sets the bar and picks an icon. The refresh
 * methods are public, so callers can resync a bar after the volume changes elsewhere.
 */
package com.solravex.centernotification.view.icontrol.groupseekbar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.solravex.centernotification.R;
import com.solravex.centernotification.view.icontrol.base.verticalseekbar.VerticalSeekBar;

import unnamed.MediaPlaybackHelper;

public class VolumeExpandView extends ConstraintLayout {
    private Context context;

    /**
     * Each of these six fields holds a stream volume right after a drag. Once the matching refresh
     * method runs, it holds the 0..255 progress instead.
     */
    private int systemVolume;
    private int audioVolume;
    private int ringtoneVolume;
    private int callVolume;
    private int alarmVolume;
    private int notifyVolume;

    /**
     * Read once in initView and used by both conversions for the view's lifetime.
     */
    private int systemMin, systemMax;
    private int audioMin, audioMax;
    private int ringtoneMin, ringtoneMax;
    private int alarmMin, alarmMax;
    private int callMin, callMax;
    private int notifyMin, notifyMax;

    private VerticalSeekBar systemSeekBar;
    private VerticalSeekBar audioSeekBar;
    private VerticalSeekBar ringtoneSeekBar;
    private VerticalSeekBar callSeekBar;
    private VerticalSeekBar alarmSeekBar;
    private VerticalSeekBar notifySeekBar;

    private ImageView iconSystem;
    private ImageView iconAudio;
    private ImageView iconRingtone;
    private ImageView iconCall;
    private ImageView iconAlarm;
    private ImageView iconNotify;

    public VolumeExpandView(Context context) {
        super(context);
        initView(context);
    }

    public VolumeExpandView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public VolumeExpandView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Ranges are read before the listeners are attached because each listener converts with them.
     * initView calls none of the refresh methods, so each bar keeps the progress the layout gives
     * it until a caller runs one.
     */
    private void initView(Context context){
        this.context = context;

        LayoutInflater.from(context).inflate(R.layout.layout_volume_expanded, this, true);

        audioMax = MediaPlaybackHelper.getInstance(this.context).getAudioMax();
        audioMin = MediaPlaybackHelper.getInstance(this.context).getAudioMin();
        ringtoneMax = MediaPlaybackHelper.getInstance(this.context).getRingtoneMax();
        ringtoneMin = MediaPlaybackHelper.getInstance(this.context).getRingtoneMin();
        systemMax = MediaPlaybackHelper.getInstance(this.context).getSystemMax();
        systemMin = MediaPlaybackHelper.getInstance(this.context).getSystemMin();
        callMax = MediaPlaybackHelper.getInstance(this.context).getCallMax();
        callMin = MediaPlaybackHelper.getInstance(this.context).getCallMin();
        alarmMax = MediaPlaybackHelper.getInstance(this.context).getAlarmMax();
        alarmMin = MediaPlaybackHelper.getInstance(this.context).getAlarmMin();
        notifyMax = MediaPlaybackHelper.getInstance(this.context).getNotifyMax();
        notifyMin = MediaPlaybackHelper.getInstance(this.context).getNotifyMin();

        systemSeekBar = findViewById(R.id.seekbarSystem);
        audioSeekBar = findViewById(R.id.seekbarAudio);
        ringtoneSeekBar = findViewById(R.id.seekbarRingtone);
        callSeekBar = findViewById(R.id.seekbarCall);
        alarmSeekBar = findViewById(R.id.seekbarAlarm);
        notifySeekBar = findViewById(R.id.seekbarNotify);

        iconSystem = findViewById(R.id.iconVolumeSystem);
        iconAudio = findViewById(R.id.iconAudio);
        iconRingtone = findViewById(R.id.iconRingtone);
        iconCall = findViewById(R.id.iconCall);
        iconAlarm = findViewById(R.id.iconAlarm);
        iconNotify = findViewById(R.id.iconNotify);

        // In each of the six listeners only onProgressChanged acts; touch start, touch stop and
        // long click do nothing.
        systemSeekBar.setOnSeekBarChangeListener(new VerticalSeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStartTrackingTouch(VerticalSeekBar verticalSeekBar) {

            }

            @Override
            public void onProgressChanged(VerticalSeekBar verticalSeekBar, int progress, boolean fromUser) {
                // Refresh methods call setProgress, so writes are limited to changes flagged as
                // user drags.
                if (fromUser){
                    // Worked round trip, assuming a range of 0..7 for illustration: progress 200
                    // gives 1400 / 255 = 5. refreshSystem then gives 5 * 255 / 7 = 182, so the bar
                    // snaps from 200 back to 182.
                    systemVolume = progressToVolume(progress, systemMin, systemMax);
                    MediaPlaybackHelper.getInstance(context).setSystemVolume(systemVolume);

                    // Reading back makes the bar land on the step the stream actually holds, not
                    // on the raw drag position.
                    refreshSystem();
                }
            }

            @Override
            public void onStopTrackingTouch(VerticalSeekBar verticalSeekBar) {

            }

            @Override
            public void onLongClick(VerticalSeekBar verticalSeekBar) {

            }
        });

        audioSeekBar.setOnSeekBarChangeListener(new VerticalSeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStartTrackingTouch(VerticalSeekBar verticalSeekBar) {

            }

            @Override
            public void onProgressChanged(VerticalSeekBar verticalSeekBar, int progress, boolean fromUser) {
                if (fromUser){
                    // With a minimum of 1 and a maximum of 15, progress 0 writes volume 1.
                    // refreshAudio then computes (1 - 1) * 255 / 14 = 0, which shows the mute
                    // icon.
                    audioVolume = progressToVolume(progress, audioMin, audioMax);
                    MediaPlaybackHelper.getInstance(context).setAudioVolume(audioVolume);

                    refreshAudio();
                }
            }

            @Override
            public void onStopTrackingTouch(VerticalSeekBar verticalSeekBar) {

            }

            @Override
            public void onLongClick(VerticalSeekBar verticalSeekBar) {

            }
        });

        ringtoneSeekBar.setOnSeekBarChangeListener(new VerticalSeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStartTrackingTouch(VerticalSeekBar verticalSeekBar) {

            }

            @Override
            public void onProgressChanged(VerticalSeekBar verticalSeekBar, int progress, boolean fromUser) {
                if(fromUser){
                    // Same order as the other bars: convert, write through the helper, then
                    // refresh from what the helper reports.
                    ringtoneVolume = progressToVolume(progress, ringtoneMin, ringtoneMax);
                    MediaPlaybackHelper.getInstance(context).setRingtoneVolume(ringtoneVolume);

                    refreshRingtone();
                }
            }

            @Override
            public void onStopTrackingTouch(VerticalSeekBar verticalSeekBar) {

            }

            @Override
            public void onLongClick(VerticalSeekBar verticalSeekBar) {

            }
        });

        callSeekBar.setOnSeekBarChangeListener(new VerticalSeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStartTrackingTouch(VerticalSeekBar verticalSeekBar) {

            }

            @Override
            public void onProgressChanged(VerticalSeekBar verticalSeekBar, int progress, boolean fromUser) {
                if(fromUser){
                    // refreshCall runs after the write, so the bar shows whatever call volume the
                    // helper then reports.
                    callVolume = progressToVolume(progress, callMin, callMax);

                    MediaPlaybackHelper.getInstance(context).setCallVolume(callVolume);

                    refreshCall();
                }
            }

            @Override
            public void onStopTrackingTouch(VerticalSeekBar verticalSeekBar) {

            }

            @Override
            public void onLongClick(VerticalSeekBar verticalSeekBar) {

            }
        });

        alarmSeekBar.setOnSeekBarChangeListener(new VerticalSeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStartTrackingTouch(VerticalSeekBar verticalSeekBar) {

            }

            @Override
            public void onProgressChanged(VerticalSeekBar verticalSeekBar, int progress, boolean fromUser) {
                if(fromUser){
                    // The alarm range read in initView bounds the result. Progress 255 gives
                    // exactly alarmMax.
                    alarmVolume = progressToVolume(progress, alarmMin, alarmMax);

                    MediaPlaybackHelper.getInstance(context).setAlarmVolume(alarmVolume);

                    refreshAlarm();
                }
            }

            @Override
            public void onStopTrackingTouch(VerticalSeekBar verticalSeekBar) {

            }

            @Override
            public void onLongClick(VerticalSeekBar verticalSeekBar) {

            }
        });

        notifySeekBar.setOnSeekBarChangeListener(new VerticalSeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStartTrackingTouch(VerticalSeekBar verticalSeekBar) {

            }

            @Override
            public void onProgressChanged(VerticalSeekBar verticalSeekBar, int progress, boolean fromUser) {
                if(fromUser){
                    // Notification volume follows the same convert, write and refresh path as the
                    // other five bars.
                    notifyVolume = progressToVolume(progress, notifyMin, notifyMax);

                    MediaPlaybackHelper.getInstance(context).setNotifyVolume(notifyVolume);

                    refreshNotify();
                }
            }

            @Override
            public void onStopTrackingTouch(VerticalSeekBar verticalSeekBar) {

            }

            @Override
            public void onLongClick(VerticalSeekBar verticalSeekBar) {

            }
        });
    }

    /**
     * Maps 0..255 progress onto min..max with integer math; multiplying before dividing keeps
     * precision. For example, min 0, max 15 and progress 128 give 1920 / 255 = 7. Progress 255
     * always yields max, and progress 0 always yields min.
     */
    private int progressToVolume(int progress, int min, int max){
        return min + progress * (max - min) / 255;
    }

    /**
     * Inverse of progressToVolume, truncating. For example, volume 7 with range 0..15 gives 1785 /
     * 15 = 119, so a drag to 128 settles at 119 after the refresh. If max equals min, the division
     * by zero throws ArithmeticException.
     */
    private int volumeToProgress(int volume, int min, int max){
       return (volume - min) * 255 / (max - min);
    }

    /**
     * Shows the stored ringtone volume on its bar and icon. Level is progress / 255. Above 0 and
     * below 0.3 shows the low icon, between 0.3 and 0.6 the middle one, 0.6 and above the full
     * one, and 0 the mute icon. For example, progress 119 gives about 0.47 and the middle icon.
     */
    public void refreshRingtone(){
        ringtoneVolume = volumeToProgress(MediaPlaybackHelper.getInstance(context).getRingtoneVolume(),
                ringtoneMin, ringtoneMax);
        ringtoneSeekBar.setProgress(ringtoneVolume);
        float level = ringtoneVolume / 255f;

        if ( level < 0.3f && 0 < level) {
            iconRingtone.setImageResource(R.drawable.ic_volume_black1);
        } else if ( 0.3f < level && level < 0.6f ){
            iconRingtone.setImageResource(R.drawable.ic_volume_black2);
        } else if ( 0.6f <= level ){
            iconRingtone.setImageResource(R.drawable.ic_volume_black);
        } else if ( level <= 0 ){
            iconRingtone.setImageResource(R.drawable.ic_volume_black_mute);
        }
    }

    /**
     * Same icon bands as refreshRingtone, applied to the audio stream. For example, progress 160
     * gives about 0.63 and the full icon.
     */
    public void refreshAudio(){
        audioVolume = volumeToProgress(MediaPlaybackHelper.getInstance(context).getAudioVolume(),
                audioMin, audioMax);
        audioSeekBar.setProgress(audioVolume);
        // Float division keeps the level fractional, so 76 gives about 0.298 rather than 0.
        float level = audioVolume / 255f;

        // The lower bound excludes 0, which falls through to the last branch and the mute icon.
        if ( level < 0.3f && 0 < level) {
            iconAudio.setImageResource(R.drawable.ic_volume_black1);
        } else if ( 0.3f < level && level < 0.6f ){
            iconAudio.setImageResource(R.drawable.ic_volume_black2);
        } else if ( 0.6f <= level ){
            iconAudio.setImageResource(R.drawable.ic_volume_black);
        } else if ( level <= 0 ){
            iconAudio.setImageResource(R.drawable.ic_volume_black_mute);
        }
    }

    /**
     * For example, with a range of 0..7, volume 1 gives 255 / 7 = 36. That is a level of about
     * 0.14 and the low icon.
     */
    public void refreshSystem(){
        systemVolume = volumeToProgress(MediaPlaybackHelper.getInstance(context).getSystemVolume(),
                systemMin, systemMax);
        systemSeekBar.setProgress(systemVolume);
        float level = systemVolume / 255f;

        if ( level < 0.3f && 0 < level) {
            iconSystem.setImageResource(R.drawable.ic_volume_black1);
        } else if ( 0.3f < level && level < 0.6f ){
            iconSystem.setImageResource(R.drawable.ic_volume_black2);
        } else if ( 0.6f <= level ){
            iconSystem.setImageResource(R.drawable.ic_volume_black);
        } else if ( level <= 0 ){
            iconSystem.setImageResource(R.drawable.ic_volume_black_mute);
        }
    }

    /**
     * If the helper reports a minimum of 1 and a maximum of 5, volume 3 gives (3 - 1) * 255 / 4 =
     * 127. That is a level of about 0.50 and the middle icon.
     */
    public void refreshCall(){
        callVolume = volumeToProgress(MediaPlaybackHelper.getInstance(context).getCallVolume(),
                callMin, callMax);
        callSeekBar.setProgress(callVolume);
        float level = callVolume / 255f;

        if ( level < 0.3f && 0 < level) {
            iconCall.setImageResource(R.drawable.ic_volume_black1);
        } else if ( 0.3f < level && level < 0.6f ){
            iconCall.setImageResource(R.drawable.ic_volume_black2);
        } else if ( 0.6f <= level ){
            iconCall.setImageResource(R.drawable.ic_volume_black);
        } else if ( level <= 0 ){
            iconCall.setImageResource(R.drawable.ic_volume_black_mute);
        }
    }

    /**
     * A reported volume below alarmMin gives negative progress and a level at or below 0, so the
     * mute icon shows. One above alarmMax gives progress over 255 and the full icon.
     */
    public void refreshAlarm(){
        alarmVolume = volumeToProgress(MediaPlaybackHelper.getInstance(context).getAlarmVolume(),
                alarmMin, alarmMax);
        alarmSeekBar.setProgress(alarmVolume);
        float level = alarmVolume / 255f;

        if ( level < 0.3f && 0 < level) {
            iconAlarm.setImageResource(R.drawable.ic_volume_black1);
        } else if ( 0.3f < level && level < 0.6f ){
            iconAlarm.setImageResource(R.drawable.ic_volume_black2);
        } else if ( 0.6f <= level ){
            iconAlarm.setImageResource(R.drawable.ic_volume_black);
        } else if ( level <= 0 ){
            iconAlarm.setImageResource(R.drawable.ic_volume_black_mute);
        }
    }

    /**
     * The stored field becomes the converted progress, matching the other refresh methods, before
     * it sets the bar and picks the icon.
     */
    public void refreshNotify(){
        notifyVolume = volumeToProgress(MediaPlaybackHelper.getInstance(context).getNotifyVolume(),
                notifyMin, notifyMax);
        notifySeekBar.setProgress(notifyVolume);
        float level = notifyVolume / 255f;

        if ( level < 0.3f && 0 < level) {
            iconNotify.setImageResource(R.drawable.ic_volume_black1);
        } else if ( 0.3f < level && level < 0.6f ){
            iconNotify.setImageResource(R.drawable.ic_volume_black2);
        } else if ( 0.6f <= level ){
            iconNotify.setImageResource(R.drawable.ic_volume_black);
        } else if ( level <= 0 ){
            iconNotify.setImageResource(R.drawable.ic_volume_black_mute);
        }
    }
}
