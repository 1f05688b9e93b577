/*
 * Shows and controls the media player that is currently playing, inside a notification panel item:
 * title, artist, artwork, player icon, elapsed time, a seek bar, a volume bar and previous, play
 * and next buttons. On Lollipop and later it takes the first active media session in the playing
 * state and registers a callback on it for metadata changes and session end; it seeks through that
 * session's transport controls. Older releases fall back to a broadcast receiver for player
 * actions. Button presses go out as media key events through MediaPlaybackHelper, and the play
 * state is read again one second later, while a handler ticks once a second during playback to
 * move the elapsed time and seek bar. Each showWithAnimation re-queries sessions, volume and
 * progress as its animation starts.
 */
package com.solravex.centernotification.view.inoty.notify;

import android.animation.Animator;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadata;
import android.media.session.MediaController;
import android.media.session.MediaSessionManager;
import android.media.session.PlaybackState;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.solravex.centernotification.R;
import com.solravex.centernotification.controller.service.NoticeListener;
import com.solravex.centernotification.view.inoty.base.ImageBackgroundView;
import com.solravex.centernotification.view.inoty.base.MaskItemView;

import java.util.List;

import unnamed.AppPreferences;
import unnamed.AppIconLoader;
import unnamed.AppLauncher;
import unnamed.MediaPlaybackHelper;

/**
 * The public fields hold both the child views, found once in initView, and the last known playback
 * data that refreshInfoViews copies into those views.
 */
public class NotyMusicView extends MaskItemView   {
    public TextView titleView;
    public TextView artistView;
    public TextView durationView;
    public TextView curTimeView;

    public ImageView previousButton;
    public ImageView playButton;
    public ImageView nextButton;
    public ImageView thumbView;
    public ImageView playerIconView;
    public ImageView castAudioView;
    public ImageView volumeMinView;
    public ImageView volumeMaxView;
    public SeekBar volumeSeekBar;
    public SeekBar progressSeekBar;
    public ImageBackgroundView background;
    public LinearLayout backgroundLayout;
    /**
     * Created only below Lollipop and null otherwise, which unregisterMediaReceiver checks.
     */
    public MusicInfoReceiver receiver;

    public MediaSessionManager sessionManager;
    public MediaController mediaController;
    public MediaController.TransportControls transportControls;
    public MediaSessionManager.OnActiveSessionsChangedListener sessionsChangedListener;
    /**
     * The controller that controllerCallback was registered on, kept apart from mediaController
     * because the session listener can set mediaController to null while the callback is still
     * registered, so unregistering has to go through this one.
     */
    public MediaController callbackController;
    public MediaController.Callback controllerCallback;
    /**
     * An empty string means no player is known; the player icon click and the app label lookup in
     * refreshPlayState both skip their work then.
     */
    public String sourcePackage = "";
    public String appLabel = "";
    public Drawable appIcon = null;

    /**
     * Volume in the helper's own steps; the volume bar works in tenths of a step, as set up in
     * initView.
     */
    public int maxVolume;
    public int currentVolume;
    public Context context;
    /**
     * Track length in milliseconds from the metadata; it is 0 until metadata carries a duration
     * and keeps its last value across resetMusicInfo.
     */
    public long duration;
    public long position;
    public String artistName = "";
    public String trackTitle = "";
    public Bitmap albumArt = null;

    /**
     * Created lazily on the first start and then reused, so stopProgressUpdates can remove the
     * pending tick from the same handler.
     */
    public Handler progressHandler;
    public Runnable progressRunnable;


    public NotyMusicView(Context context) {
        super(context);
        initView(context);
    }

    public NotyMusicView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public NotyMusicView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context){
        this.context =context;
        // Inflating with attachToRoot true places the layout under this view, and every
        // findViewById below depends on it.
        LayoutInflater.from(context).inflate(R.layout.layout_noty_music,this,true);
        volumeSeekBar = findViewById(R.id.seekbar_volume_expand);
        progressSeekBar = findViewById(R.id.seekbar_progress_expand);
        background = findViewById(R.id.background);
        backgroundLayout =findViewById(R.id.ll_background);
        setViewBackground(background);
        getBitmapBlur();
        volumeSeekBar.setOnSeekBarChangeListener(volumeChangeListener);
        progressSeekBar.setOnSeekBarChangeListener(progressChangeListener);

        castAudioView = findViewById(R.id.cast_audio);
        volumeMinView =  findViewById(R.id.volume_min);
        volumeMaxView =  findViewById(R.id.volume_max);
        previousButton =  findViewById(R.id.previous_expand);
        playButton =  findViewById(R.id.play_expand);
        nextButton =findViewById(R.id.next_expand);
        thumbView =  findViewById(R.id.thumb_expand);

        titleView =  findViewById(R.id.title_expand);
        artistView =  findViewById(R.id.artist_expand);
        curTimeView =findViewById(R.id.tv_curTime);
        durationView =findViewById(R.id.tv_duration);

        previousButton.setOnClickListener(buttonClickListener);
        playButton.setOnClickListener(buttonClickListener);
        nextButton.setOnClickListener(buttonClickListener);
        playerIconView = findViewById(R.id.player_icon);
        playerIconView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!sourcePackage.equals("")){
                    launchApp(sourcePackage);
                }
            }
        });

        this.maxVolume = MediaPlaybackHelper.getInstance(context).getMaxVolume();
        this.currentVolume = MediaPlaybackHelper.getInstance(context).getCurrentVolume();
        // The bar range is ten times the step count: maxVolume 15 gives a bar of 0 to 150, and
        // volume 7 sits at 70. The change listener divides by 10 to get back to steps.
        volumeSeekBar.setMax(maxVolume * 10);
        volumeSeekBar.setProgress(currentVolume * 10);
        // The seek bar is a percentage of the track, from 0 to 100, converted to and from
        // milliseconds through duration.
        progressSeekBar.setMax(100);
        // The session lookup comes after all views are found, because a playing session leads
        // straight into resetMusicInfo and refreshInfoViews, which write into those views.
        getMediaSession();
        registerMediaReceiver();
        // The theme is applied last, once every tinted view has been found.
        applyTheme();
    }


    /**
     * Fades and shrinks to nothing over 300 ms and becomes GONE only when the animation ends; a
     * cancelled animation leaves the view visible at whatever alpha and scale it reached.
     */
    public void hideWithAnimation(){
        this.clearAnimation();
        this.animate().alpha(0.00f)
                .scaleX(0).scaleY(0)
                .setDuration(300)
                .setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {}
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        setVisibility(View.GONE);
                    }
                    @Override
                    public void onAnimationCancel(Animator animation) {}
                    @Override
                    public void onAnimationRepeat(Animator animation) {}
                }).start();
    }
    public void showWithAnimation(){
        this.clearAnimation();
        this.setVisibility(View.VISIBLE);
        // Alpha starts from 0.1, while scale grows from its current value, which is 0 after a
        // hide, back to 1.
        this.setAlpha(0.1f);
        this.setTranslationX(0);
        this.animate().alpha(1.00f)
                .scaleX(1).scaleY(1)
                .setDuration(300)
                .setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        // Data is reloaded as the animation starts, so the panel shows the current
                        // sessions, volume and progress rather than what it held when it was
                        // hidden.
                        setMediaStartShow();
                    }
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        setTranslationX(0);
                    }
                    @Override
                    public void onAnimationCancel(Animator animation) {}
                    @Override
                    public void onAnimationRepeat(Animator animation) {}
                }).start();
        this.invalidate();
    }
    /**
     * Dispatches by view identity; play sends the headset hook key rather than separate play and
     * pause keys.
     */
    public OnClickListener buttonClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view == previousButton) {
                sendCommand(KeyEvent.KEYCODE_MEDIA_PREVIOUS);
            } else if (view == playButton) {
                // On Lollipop and later the icon is flipped before the key goes out, whether or
                // not a controller is held; below Lollipop only the delayed refresh from
                // sendCommand changes it.
                if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) && mediaController != null) {
                    togglePlayIcon();
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    togglePlayIcon();
                }
                sendCommand(KeyEvent.KEYCODE_HEADSETHOOK);
            } else if (view == nextButton) {
                sendCommand(KeyEvent.KEYCODE_MEDIA_NEXT);
            }
        }
    };
    public SeekBar.OnSeekBarChangeListener volumeChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Only user drags change the system volume, because the setProgress calls in initView
            // and setMediaStartShow arrive with fromUser false.
            if (fromUser) {
                // Integer division drops the tenths, so progress 87 gives volume 8.
                currentVolume = progress/10;
                MediaPlaybackHelper.getInstance(context).setVolume(currentVolume);
            }
        }
    };
    public SeekBar.OnSeekBarChangeListener progressChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Seeking needs transportControls, which is set only after a playing session has been
            // found on Lollipop or later.
            if (fromUser && transportControls != null) {
                long seekPosition;
                try {
                    // progress is an int and duration a long, so the product is computed as a
                    // long: 25 percent of a 240000 ms track gives 60000 ms.
                    seekPosition = progress * duration / 100;
                    transportControls.seekTo(seekPosition);
                    // The time label is updated at once instead of waiting for the next progress
                    // tick.
                    curTimeView.setText(AppIconLoader.formatTime(seekPosition));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    private void getMediaSession(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            sessionManager = (MediaSessionManager) context.getSystemService(Context.MEDIA_SESSION_SERVICE);
            // Active sessions are requested on behalf of the app's notification listener
            // component; the platform throws SecurityException unless that component is an enabled
            // notification listener, and nothing here catches it.
            ComponentName componentName = new ComponentName(context, NoticeListener.class);
            // Current sessions are applied at once, and the listener below follows later changes.
            this.updateActiveSessions(sessionManager.getActiveSessions(componentName));
            // 媒体会话监听器 - 播放方式或者播放信息改编变化
            // Each show comes here again, so the listener of the previous show is removed first.
            if (sessionsChangedListener != null) {
                sessionManager.removeOnActiveSessionsChangedListener(sessionsChangedListener);
            }
            sessionsChangedListener = new MediaSessionManager.OnActiveSessionsChangedListener() {
                @Override
                public void onActiveSessionsChanged(List<MediaController> list) {
                    // An empty list means no player has a session left, so the controller and
                    // package are dropped; the metadata callback and transport controls are not
                    // touched here.
                    if (list.size() > 0) {
                        updateActiveSessions(list);
                    } else {
                        mediaController = null;
                        sourcePackage = "";
                    }
                }
            };
            sessionManager.addOnActiveSessionsChangedListener(sessionsChangedListener, componentName);
        }
    }

    // 更新播放状态
    public final void updateActiveSessions(List<MediaController> mediaControllers) {
        // Walks the list in order and takes the first controller whose playback state is
        // STATE_PLAYING, skipping paused sessions and those without a state. Because the loop
        // returns on the first match, any later playing session in the list is not looked at.
        for (int i = 0; i < mediaControllers.size(); i++) {
            if((Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) && mediaControllers.get(i).getPlaybackState() != null){
                if (mediaControllers.get(i).getPlaybackState().getState() == PlaybackState.STATE_PLAYING) {
                    mediaController = mediaControllers.get(i);
                    // sourcePackage must be set before setCurrentInfoMusic, which loads the player
                    // icon from it.
                    sourcePackage = mediaControllers.get(i).getPackageName();
                    setCurrentInfoMusic(mediaController.getMetadata());
                    // 播放信息更改监听
                    // Only one callback at a time: the one of the previous update is unregistered
                    // from the controller it was registered on.
                    if (callbackController != null) {
                        callbackController.unregisterCallback(controllerCallback);
                    }
                    callbackController = mediaController;
                    controllerCallback = new MediaController.Callback() {
                        //播放信息更改方法
                        @Override
                        public void onMetadataChanged(MediaMetadata metadata) {
                            // New metadata goes through the same reset-and-fill path as the first
                            // load, so the views always show only the latest track.
                            setCurrentInfoMusic(metadata);
                            super.onMetadataChanged(metadata);
                        }
                        // 播放关闭方法
                        @Override
                        public void onSessionDestroyed() {
                            // When the session ends, texts and images are cleared and the play
                            // icon is re-read from the helper.
                            resetMusicInfo();
                            refreshPlayState();
                            super.onSessionDestroyed();
                        }
                    };
                    mediaController.registerCallback(controllerCallback);
                    // Transport controls come from the new controller for seeking, then progress
                    // and play icon are brought up to date for it.
                    transportControls = mediaController.getTransportControls();
                    updateProgress();
                    refreshPlayState();
                    return;
                }
            }
        }
        // When nothing is playing only mediaController is cleared; sourcePackage,
        // transportControls and the callback keep pointing at the last player.
        mediaController = null;
    }

    private void setCurrentInfoMusic(MediaMetadata metadata){
        // Everything is cleared first, so fields the new metadata lacks show empty instead of
        // keeping the previous track's values.
        this.resetMusicInfo();
        if((Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) && metadata != null) {
            try{
                // getString gives null for a missing key, so artistName and trackTitle can be null
                // here; refreshInfoViews checks the title for null.
                artistName = metadata.getString(MediaMetadata.METADATA_KEY_ARTIST);
                trackTitle = metadata.getString(MediaMetadata.METADATA_KEY_TITLE);
                duration = metadata.getLong(MediaMetadata.METADATA_KEY_DURATION);
                // Artwork and the app icon are read only on Oreo and later; below that, thumb and
                // player icon stay transparent after the reset.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
                    // METADATA_KEY_ART is tried first, with METADATA_KEY_ALBUM_ART as the
                    // fallback; if neither is present, albumArt stays null from the reset.
                    Bitmap artBitmap = metadata.getBitmap(MediaMetadata.METADATA_KEY_ART);
                    if(artBitmap != null){
                        albumArt = artBitmap;
                    }else{
                        Bitmap albumArt = metadata.getBitmap(MediaMetadata.METADATA_KEY_ALBUM_ART);
                        if (albumArt != null) {
                            this.albumArt = albumArt;
                        }
                    }
                    appIcon = AppIconLoader.getAppIcon(context, sourcePackage);
                }
            }catch (Exception ex){
                ex.printStackTrace();
            }

        }
        // Runs even for null metadata; refreshPlayState also looks up the app label and then calls
        // refreshInfoViews to push all fields to the views.
        refreshPlayState();
    }

    public final void sendCommand(int keyCode) {
        // The key event goes through the helper with the current controller, which may be null
        // when no session is playing.
        MediaPlaybackHelper.getInstance(context).sendMediaKey(mediaController, keyCode);
        // The handler binds to the calling thread's looper, the main thread for button clicks;
        // after 1000 ms the play icon and progress ticking are re-read from the helper so they
        // match what the player did with the key.
        Handler handler = new Handler();
        Runnable runnable = new Runnable() {
            public void run() {
                refreshPlayState();
            }
        };
        handler.postDelayed(runnable, 1000);
    }

    public void unregisterMediaReceiver(){
        if(receiver != null){
            // The receiver is created only below Lollipop, so on later releases this does nothing.
            context.unregisterReceiver(receiver);
        }
    }

    public final void registerMediaReceiver(){
        // The broadcast fallback is used only on releases without MediaSessionManager; the filter
        // lists play-state, metadata and completion actions from a fixed set of player packages.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.google.android.youtube.metachanged");
            filter.addAction("com.google.android.youtube.playstatechanged");
            filter.addAction("com.google.android.youtube.playbackcomplete");
            filter.addAction("com.google.android.youtube.queuechanged");
            filter.addAction("com.android.music.metachanged");
            filter.addAction("com.android.music.playstatechanged");
            filter.addAction("com.android.music.playbackcomplete");
            filter.addAction("com.android.music.queuechanged");
            filter.addAction("com.htc.music.playstatechanged");
            filter.addAction("com.htc.music.playbackcomplete");
            filter.addAction("com.htc.music.metachanged");
            filter.addAction("com.miui.player.playstatechanged");
            filter.addAction("com.miui.player.playbackcomplete");
            filter.addAction("com.miui.player.metachanged");
            filter.addAction("com.rdio.android.metachanged");
            filter.addAction("com.rdio.android.playstatechanged");
            filter.addAction("com.rhapsody.playstatechanged");
            filter.addAction("com.rhapsody.metachanged");
            filter.addAction("com.tbig.playerpro.metachanged");
            filter.addAction("com.tbig.playerpro.playstatechanged");
            filter.addAction("com.tbig.playerprotrial.metachanged");
            filter.addAction("com.tbig.playerprotrial.playstatechanged");
            filter.addAction("com.samsung.sec.android.MusicPlayer.playstatechanged");
            filter.addAction("com.samsung.sec.android.MusicPlayer.playbackcomplete");
            filter.addAction("com.samsung.sec.android.MusicPlayer.metachanged");
            filter.addAction("com.sec.android.app.music.playstatechanged");
            filter.addAction("com.sec.android.app.music.playbackcomplete");
            filter.addAction("com.sec.android.app.music.metachanged");
            filter.addAction("com.samsung.music.metachanged");
            filter.addAction("com.samsung.music.playbackcomplete");
            filter.addAction("com.samsung.music.playstatechanged");
            filter.addAction("com.samsung.sec.metachanged");
            filter.addAction("com.samsung.sec.playbackcomplete");
            filter.addAction("com.samsung.sec.playstatechanged");
            filter.addAction("com.samsung.sec.android.metachanged");
            filter.addAction("com.samsung.sec.android.playbackcomplete");
            filter.addAction("com.samsung.sec.android.playstatechanged");
            filter.addAction("com.samsung.MusicPlayer.metachanged");
            filter.addAction("com.samsung.MusicPlayer.playstatechanged");
            filter.addAction("com.samsung.MusicPlayer.playbackcomplete");
            filter.addAction("com.jrtstudio.AnotherMusicPlayer.metachanged");
            filter.addAction("com.jrtstudio.AnotherMusicPlayer.playstatechanged");
            filter.addAction("com.jrtstudio.music.metachanged");
            filter.addAction("com.jrtstudio.music.playstatechanged");
            filter.addAction("com.doubleTwist.androidPlayer.metachanged");
            filter.addAction("com.doubleTwist.androidPlayer.playstatechanged");
            filter.addAction("com.pandora.android.metachanged");
            filter.addAction("com.pandora.android.playstatechanged");
            filter.addAction("com.nullsoft.winamp.playstatechanged");
            filter.addAction("com.nullsoft.winamp.metachanged");
            filter.addAction("com.e8tracks.playstatechanged");
            filter.addAction("com.e8tracks.metachanged");
            filter.addAction("com.jetappfactory.jetaudio.playstatechanged");
            filter.addAction("com.jetappfactory.jetaudio.metachanged");
            filter.addAction("com.jetappfactory.jetaudioplus.playstatechanged");
            filter.addAction("com.jetappfactory.jetaudioplus.metachanged");
            filter.addAction("com.soundcloud.android.playstatechanged");
            filter.addAction("com.soundcloud.android.metachanged");
            filter.addAction("com.apple.android.music.playstatechanged");
            filter.addAction("com.apple.android.music.metachanged");
            filter.addAction("com.spotify.music.playbackstatechanged");
            filter.addAction("com.spotify.music.metachanged");
            filter.addAction("fm.last.android.metachanged");
            filter.addAction("com.amazon.mp3.metachanged");
            filter.addAction("com.andrew.apollo.metachanged");
            filter.addAction("com.real.IMP.playstatechanged");
            filter.addAction("com.real.IMP.playbackcomplete");
            filter.addAction("com.real.IMP.metachanged");
            filter.addAction("com.sonyericsson.music.metachanged");
            filter.addAction("com.sonyericsson.music.playbackcontrol.ACTION_PLAYBACK_PLAY");
            filter.addAction("com.sonyericsson.music.TRACK_COMPLETED");
            filter.addAction("com.sonyericsson.music.playbackcomplete");
            filter.addAction("com.sonyericsson.music.playstatechanged");
            filter.addAction("com.sonyericsson.music.playbackcontrol.ACTION_TRACK_STARTED");
            filter.addAction("com.sonyericsson.music.playbackcontrol.ACTION_PAUSED");
            filter.addAction("com.amazon.mp3.playstatechanged");
            filter.addAction("com.maxmpz.audioplayer.playstatechanged");
            filter.addAction("fm.last.android.metachanged");
            filter.addAction("fm.last.android.playbackpaused");
            filter.addAction("fm.last.android.playbackcomplete");
            filter.addAction("com.adam.aslfms.notify.playstatechanged");
            filter.addAction("net.jjc1138.android.scrobbler.action.MUSIC_STATUS");
            receiver = new MusicInfoReceiver();
            // Registered on the view's context, so it stays registered until
            // unregisterMediaReceiver is called.
            context.registerReceiver(receiver, filter);
        }
    }
    public class MusicInfoReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the artist and track extras are read; a missing extra gives null, so the title
            // falls back to the app label or "Music Control". These broadcasts do not update the
            // play icon or progress.
            artistName = intent.getStringExtra("artist");
            trackTitle = intent.getStringExtra("track");
            refreshInfoViews();
        }
    }

    public final void resetMusicInfo(){
        // Clears text, art and icon fields and views; duration, position and sourcePackage keep
        // their values.
        this.trackTitle = "";
        this.artistName = "";
        this.appLabel ="";
        this.albumArt =null;
        this.appIcon =null;
        artistView.setText("");
        titleView.setText("Music Control");
        durationView.setText("");
        curTimeView.setText("");
        // A transparent color resource serves as the empty image.
        playerIconView.setImageResource(android.R.color.transparent);
        thumbView.setImageResource(android.R.color.transparent);
    }

    public final void refreshInfoViews() {
        this.artistView.setText(this.artistName);
        // The title falls back in order from the track title to the player app's label to the
        // fixed "Music Control"; a session with no title from a player whose label was looked up
        // shows the app name.
        if (this.trackTitle != null && !this.trackTitle.isEmpty()) {
            this.titleView.setText(this.trackTitle);
        } else if (!this.appLabel.isEmpty()) {
            this.titleView.setText(this.appLabel);
        } else {
            this.titleView.setText("Music Control");
        }
        if (this.albumArt != null) {
            this.thumbView.setImageBitmap(this.albumArt);
        } else {
            this.thumbView.setImageResource(android.R.color.transparent);
        }
        if(appIcon !=null){
            playerIconView.setImageDrawable(appIcon);
        }else{
            playerIconView.setImageResource(android.R.color.transparent);
        }
    }

    public final void launchApp(final String packageName){
        // AppLauncher runs 300 ms later on the calling thread's looper.
        Handler handler = new Handler();
        Runnable runnable = new Runnable() {
            public void run() {
               AppLauncher.launchApp(context, packageName);
            }
        };
        handler.postDelayed(runnable, 300);
    }

    public void startProgressUpdates() {
        // The handler and runnable are created once and reused, so stopProgressUpdates removes
        // exactly this runnable.
        if (progressHandler == null) {
            progressHandler = new Handler();
        }
        if (progressRunnable == null) {
            progressRunnable = new Runnable() {
                @Override
                public void run() {
                    try {
                        // Each tick posts itself again for one second later while the helper
                        // reports playing, and otherwise stops the chain. updateProgress runs in
                        // both cases, so the last tick still shows the final position.
                        if (MediaPlaybackHelper.getInstance(context).isPlaying()) {
                            progressHandler.postDelayed(this, 1000);
                        } else {
                            stopProgressUpdates();
                        }
                        updateProgress();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
        }
        // The first tick runs on the next pass of the looper rather than inside this call.
        progressHandler.postDelayed(progressRunnable, 0);
    }

    public void stopProgressUpdates() {
        if (progressHandler != null) {
            progressHandler.removeCallbacks(progressRunnable);
            // removeCallbacksAndMessages(null) also drops any other pending message or runnable on
            // progressHandler.
            progressHandler.removeCallbacksAndMessages(null);
        }
    }

    public final void togglePlayIcon() {
        // Reads the state before the key has been sent, so it shows the state the press should
        // lead to. If playing now, it shows the play icon and stops ticking; otherwise it shows
        // the pause icon and starts ticking. The delayed refresh from sendCommand corrects it if
        // the player did otherwise.
        if (MediaPlaybackHelper.getInstance(context).isPlaying()) {
            playButton.setImageResource(R.drawable.ic_play);
            stopProgressUpdates();
        } else {
            playButton.setImageResource(R.drawable.ic_pause);
            startProgressUpdates();
        }
    }

    public void refreshPlayState() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // On Lollipop and later, playing with a controller shows pause and ticks, and not
            // playing shows play and stops. Playing without a controller leaves the icon and
            // ticking as they were.
            if (!MediaPlaybackHelper.getInstance(context).isPlaying() || mediaController == null) {
                if (!MediaPlaybackHelper.getInstance(context).isPlaying()) {
                    playButton.setImageResource(R.drawable.ic_play);
                    stopProgressUpdates();
                }
            } else {
                playButton.setImageResource(R.drawable.ic_pause);
                startProgressUpdates();
            }
        } else {
            // Below Lollipop only the helper's playing state counts.
            if (MediaPlaybackHelper.getInstance(context).isPlaying()) {
                playButton.setImageResource(R.drawable.ic_pause);
                startProgressUpdates();
            } else {
                if (!MediaPlaybackHelper.getInstance(context).isPlaying()) {
                    playButton.setImageResource(R.drawable.ic_play);
                    stopProgressUpdates();
                }
            }
        }

        // The app label is looked up only when a player package is known and the track has no
        // title, so the title line can fall back to the app name. An uninstalled package makes
        // getApplicationInfo throw NameNotFoundException, which is ignored and leaves appLabel as
        // it was.
        if(!sourcePackage.equals("")){
            PackageManager packageManager = context.getApplicationContext().getPackageManager();
            try {
                ApplicationInfo applicationInformation = packageManager.getApplicationInfo(sourcePackage, 0);
                if(trackTitle == null || trackTitle.equals("")) {
                    appLabel = (applicationInformation != null) ? packageManager.getApplicationLabel(applicationInformation).toString() : "";
                }
            } catch (Exception ex) {

            }
        }
        // Views are refreshed at the end of every play state refresh, so callers get texts and
        // images updated as well.
        refreshInfoViews();
    }

    public void applyTheme() {
        AppPreferences prefs = AppPreferences.getInstance(context);
        // Theme 0, also the default when the key was never stored, selects the light card with
        // dark icons and text; any other value selects the dark card with light ones.
        if (prefs.getInt("APP_THEME_NOTY", 0) == 0) {
            backgroundLayout.setBackground(context.getResources().getDrawable(R.drawable.background_boder_radius_white));
            previousButton.setColorFilter(context.getResources().getColor(R.color.color_black), PorterDuff.Mode.SRC_ATOP);
            playButton.setColorFilter(context.getResources().getColor(R.color.color_black), PorterDuff.Mode.SRC_ATOP);
            nextButton.setColorFilter(context.getResources().getColor(R.color.color_black), PorterDuff.Mode.SRC_ATOP);
            titleView.setTextColor(context.getResources().getColor(R.color.colorBackgroundRadiusDark));
            artistView.setTextColor(context.getResources().getColor(R.color.colorBackgroundRadiusDark));
            curTimeView.setTextColor(context.getResources().getColor(R.color.colorBackgroundRadiusDark));
            durationView.setTextColor(context.getResources().getColor(R.color.colorBackgroundRadiusDark));
            volumeSeekBar.setProgressDrawable(context.getResources().getDrawable(R.drawable.progress_seekbar_volume_dark_expand));
            progressSeekBar.setProgressDrawable(context.getResources().getDrawable(R.drawable.progress_seekbar_volume_dark_expand));
            thumbView.setBackground(context.getResources().getDrawable(R.drawable.background_boder_music_radius_gray_noty));
            castAudioView.setColorFilter(context.getResources().getColor(R.color.colorBackgroundRadiusDark), PorterDuff.Mode.SRC_ATOP);
            volumeMinView.setColorFilter(context.getResources().getColor(R.color.colorBackgroundRadiusDark), PorterDuff.Mode.SRC_ATOP);
            volumeMaxView.setColorFilter(context.getResources().getColor(R.color.colorBackgroundRadiusDark), PorterDuff.Mode.SRC_ATOP);
        } else {
            backgroundLayout.setBackground(context.getResources().getDrawable(R.drawable.background_boder_radius_dark));
            previousButton.setColorFilter(context.getResources().getColor(R.color.colorWhite), PorterDuff.Mode.SRC_ATOP);
            playButton.setColorFilter(context.getResources().getColor(R.color.colorWhite), PorterDuff.Mode.SRC_ATOP);
            nextButton.setColorFilter(context.getResources().getColor(R.color.colorWhite), PorterDuff.Mode.SRC_ATOP);
            titleView.setTextColor(context.getResources().getColor(R.color.colorBackgroundRadiusWhite1));
            artistView.setTextColor(context.getResources().getColor(R.color.colorBackgroundRadiusWhite1));
            curTimeView.setTextColor(context.getResources().getColor(R.color.colorBackgroundRadiusWhite1));
            durationView.setTextColor(context.getResources().getColor(R.color.colorBackgroundRadiusWhite1));
            volumeSeekBar.setProgressDrawable(context.getResources().getDrawable(R.drawable.progress_seekbar_volume_expand));
            progressSeekBar.setProgressDrawable(context.getResources().getDrawable(R.drawable.progress_seekbar_volume_expand));
            thumbView.setBackground(context.getResources().getDrawable(R.drawable.background_boder_music_radius_white_noty));
            castAudioView.setColorFilter(context.getResources().getColor(R.color.colorBackgroundRadiusWhite1), PorterDuff.Mode.SRC_ATOP);
            volumeMinView.setColorFilter(context.getResources().getColor(R.color.colorBackgroundRadiusWhite1), PorterDuff.Mode.SRC_ATOP);
            volumeMaxView.setColorFilter(context.getResources().getColor(R.color.colorBackgroundRadiusWhite1), PorterDuff.Mode.SRC_ATOP);
        }
    }

    //--------------------------------------------Progress-----------------------------------------------//
    public final void updateProgress() {
        // The duration label is set even without a controller.
        this.durationView.setText(AppIconLoader.formatTime(this.duration));
        if (mediaController != null) {
            try {
                // getPlaybackState may return null, which throws here; the catch logs it and
                // leaves the time and bar unchanged.
                this.position = mediaController.getPlaybackState()
                        .getPosition();
                this.curTimeView.setText(AppIconLoader.formatTime(this.position));
                // A percentage: position 90000 ms of 240000 ms gives 37 after integer truncation.
                // A zero duration throws ArithmeticException, caught below, so the bar keeps its
                // last value while the time label has already been updated.
                int seekProgress = (int) ((this.position * 100) / this.duration);
                this.progressSeekBar.setProgress(seekProgress);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    public void setMediaStartShow(){
        // Runs at the start of every show. It resets the info, re-queries sessions (which swaps
        // the session listener) and reads the current volume, since the volume may have changed
        // while the view was hidden.
        this.resetMusicInfo();
        this.getMediaSession();
        this.currentVolume = MediaPlaybackHelper.getInstance(context).getCurrentVolume();
        volumeSeekBar.setProgress(this.currentVolume*10);
        // Uses the duration left from earlier metadata unless getMediaSession has just loaded a
        // new one.
        this.durationView.setText(AppIconLoader.formatTime(this.duration));
        updateProgress();
    }
}
