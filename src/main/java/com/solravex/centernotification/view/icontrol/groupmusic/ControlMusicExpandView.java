/*
 * Shows the expanded media panel: title, artist, album art, app icon, a volume bar, a playback
 * progress bar, and previous, play/pause and next buttons. On Lollipop and later it follows the
 * first playing MediaController from MediaSessionManager and keeps a callback on it for metadata
 * changes and session end; it also seeks and sends keys through that controller. Earlier versions
 * instead take artist and track from player broadcasts. Volume, play state and key sending all go
 * through the MediaPlaybackHelper singleton. A Handler polls progress once a second while playback
 * runs, and setMediaStartShow clears the display and re-reads sessions and volume for a new show.
 */
package com.solravex.centernotification.view.icontrol.groupmusic;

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

import java.util.List;

import unnamed.AppIconLoader;
import unnamed.AppLauncher;
import unnamed.AppPreferences;
import unnamed.MediaPlaybackHelper;

public class ControlMusicExpandView extends LinearLayout {
    private Context context;
    private ImageView playerIcon, thumbImage, volumeMaxIcon, volumeMinIcon,
            castAudioIcon,
            previousButton, playButton, nextButton;
    private TextView titleText, artistText, currentTimeText, durationText;
    private SeekBar volumeSeekBar, progressSeekBar;
    /**
     * Track text comes from the session metadata or, before Lollipop, from broadcast extras; it
     * can be null when a key or extra is missing, and updateDisplay treats a null title like an
     * empty one.
     */
    private String artist;
    private String title;
    /**
     * Package of the followed session; the empty string means none, which disables the player icon
     * click and the app label lookup.
     */
    private String packageName;
    /**
     * Title fallback text; refreshPlayState fills it only while title is empty.
     */
    private String appLabel;
    /**
     * Position and track length in milliseconds as MediaController and METADATA_KEY_DURATION
     * report them; resetDisplay does not clear duration, so it keeps the last track's value until
     * new metadata arrives.
     */
    private long position;
    private long duration;
    private Bitmap albumArt;
    private Drawable artDrawable;
    private MusicInfoReceiver musicReceiver;
    /**
     * Volume in the helper's steps; the volume bar runs at ten times this scale and integer
     * division maps it back.
     */
    private int maxVolume;
    private int currentVolume;
    /**
     * Drives the once-a-second progress poll; created lazily by startProgressUpdates and null
     * until then, which stopProgressUpdates checks for.
     */
    private Handler progressHandler;
    private Runnable progressRunnable;
    //media session
    private MediaController mediaController;
    private MediaSessionManager sessionManager;
    private MediaController.TransportControls transportControls;
    /**
     * Kept so a later getMediaSession call can remove the listener it added before registering a
     * new one.
     */
    private MediaSessionManager.OnActiveSessionsChangedListener sessionsListener;
    /**
     * Registered on mediaController; it is unregistered from that controller before another one is
     * chosen or the field is cleared.
     */
    private MediaController.Callback sessionCallback;

    /**
     * All three constructors run initViews, so inflation, listeners and the first session lookup
     * happen however the view is created.
     */
    public ControlMusicExpandView(Context context) {
        super(context);
        initViews(context);
    }

    public ControlMusicExpandView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public ControlMusicExpandView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    /**
     * Fields start as empty strings rather than null because packageName and appLabel are later
     * compared with equals and isEmpty. The layout is inflated and its children bound and given
     * listeners, the volume bar is seeded, and only then are sessions and broadcasts hooked, since
     * those paths write to the bound views.
     */
    private void initViews(Context context) {
        this.context = context;
        this.appLabel = "";
        this.artDrawable = null;
        this.packageName = "";
        this.title = "";
        this.artist = "";
        this.albumArt = null;
        // With attachToRoot true the returned view is this layout itself, so the findViewById
        // calls search the inflated children.
        View music = LayoutInflater.from(context).inflate(R.layout.layout_music_expand, this, true);
        new AppPreferences(context);

        volumeSeekBar = music.findViewById(R.id.seekbar_volume_expand);
        progressSeekBar = music.findViewById(R.id.seekbar_progress_expand);
        volumeSeekBar.setOnSeekBarChangeListener(volumeChangeListener);
        progressSeekBar.setOnSeekBarChangeListener(progressChangeListener);

        previousButton = music.findViewById(R.id.previous_expand);
        playButton = music.findViewById(R.id.play_expand);
        nextButton = music.findViewById(R.id.next_expand);
        thumbImage = music.findViewById(R.id.thumb_expand);
        titleText = music.findViewById(R.id.title_expand);
        artistText = music.findViewById(R.id.artist_expand);
        currentTimeText = music.findViewById(R.id.tv_curTime);
        durationText = music.findViewById(R.id.tv_duration);

        previousButton.setOnClickListener(buttonClickListener);
        playButton.setOnClickListener(buttonClickListener);
        nextButton.setOnClickListener(buttonClickListener);

        playerIcon = music.findViewById(R.id.player_icon);
        castAudioIcon = music.findViewById(R.id.cast_audio);
        volumeMinIcon = music.findViewById(R.id.volume_min);
        volumeMaxIcon = music.findViewById(R.id.volume_max);

        // SRC_ATOP keeps each icon's shape and replaces its color with the one tint.
        volumeMinIcon.setColorFilter(context.getResources().getColor(R.color.colorBackgroundRadiusWhite3), PorterDuff.Mode.SRC_ATOP);
        volumeMaxIcon.setColorFilter(context.getResources().getColor(R.color.colorBackgroundRadiusWhite3), PorterDuff.Mode.SRC_ATOP);
        castAudioIcon.setColorFilter(context.getResources().getColor(R.color.colorBackgroundRadiusWhite3), PorterDuff.Mode.SRC_ATOP);

        // Opens the app of the followed session, doing nothing while no session package is known.
        playerIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!packageName.equals("")) {
                    openApp(packageName);
                }
            }
        });

        //setup data
        maxVolume = MediaPlaybackHelper.getInstance(context).getMaxVolume();
        currentVolume = MediaPlaybackHelper.getInstance(context).getCurrentVolume();
        // With a maximum of 15 and volume 7 the bar runs 0..150 and sits at 70.
        volumeSeekBar.setMax(maxVolume * 10);
        volumeSeekBar.setProgress(currentVolume * 10);

        // Progress is kept as a percentage of duration, 0..100.
        progressSeekBar.setMax(100);

        // Must follow the view binding above, as selecting a playing controller at once writes
        // text, images and progress.
        getMediaSession();
        registerMediaReceiver();
    }


    /**
     * Takes the artist and track extras from any matching broadcast and redraws; album art,
     * duration and the app icon are not updated on this path.
     */
    private class MusicInfoReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            artist = intent.getStringExtra("artist");
            title = intent.getStringExtra("track");
            updateDisplay();
        }
    }

    /**
     * Routes the three buttons by identity; play/pause sends KEYCODE_HEADSETHOOK rather than
     * separate play and pause keys.
     */
    private OnClickListener buttonClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v == previousButton) {
                sendMediaCommand(KeyEvent.KEYCODE_MEDIA_PREVIOUS);
            } else if (v == playButton) {
                // On Lollipop and later the icon is flipped at once from the state before the key
                // is sent, so togglePlayIcon must run before sendMediaCommand; before Lollipop
                // only the delayed refresh in sendMediaCommand changes it.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && mediaController != null) {
                    togglePlayIcon();
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    togglePlayIcon();
                }
                sendMediaCommand(KeyEvent.KEYCODE_HEADSETHOOK);
            } else if (v == nextButton) {
                sendMediaCommand(KeyEvent.KEYCODE_MEDIA_NEXT);
            }
        }

    };

    private SeekBar.OnSeekBarChangeListener volumeChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }

        // Only user drags set the volume, so setProgress from initViews or setMediaStartShow does
        // not write back. Integer division drops the fraction: bar 73 sets volume 7.
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (fromUser) {
                currentVolume = progress / 10;
                MediaPlaybackHelper.getInstance(context).setVolume(currentVolume);
            }
        }
    };

    private SeekBar.OnSeekBarChangeListener progressChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }

        // Only drags seek; setProgress calls from updateProgress arrive with fromUser false and so
        // never reach seekTo.
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (fromUser) {
                // With no followed session (before Lollipop or when nothing plays) a drag moves
                // the bar but seeks nothing.
                if (transportControls != null) {
                    try {
                        // The percentage is applied in long arithmetic: 50 on a 240000 ms track
                        // seeks to 120000 ms. With duration 0 every drag seeks to 0.
                        long seekPosition = (progress * duration) / 100L;
                        transportControls.seekTo(seekPosition);
                        currentTimeText.setText(AppIconLoader.formatTime(seekPosition));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    };

    //media session
    private void getMediaSession() {
        // getActiveSessions only returns sessions when NoticeListener is an enabled notification
        // listener; otherwise the platform throws SecurityException and the panel follows no
        // session until it is shown again. The listener of the previous show is removed first.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            sessionManager = (MediaSessionManager) context.getSystemService(Context.MEDIA_SESSION_SERVICE);
            ComponentName notificationListener = new ComponentName(context, NoticeListener.class);
            List<MediaController> controllers;
            try {
                controllers = sessionManager.getActiveSessions(notificationListener);
            } catch (SecurityException e) {
                return;
            }
            // The current list is applied at once; the listener below then keeps the choice in
            // step as sessions come and go.
            selectActiveController(controllers);
            if (sessionsListener != null) {
                sessionManager.removeOnActiveSessionsChangedListener(sessionsListener);
            }
            sessionsListener = new MediaSessionManager.OnActiveSessionsChangedListener() {
                @Override
                public void onActiveSessionsChanged(List<MediaController> controllers) {
                    // An empty list clears the controller, its transport controls and the package,
                    // so the player icon stops opening an app and a drag stops seeking.
                    if (controllers.size() > 0) {
                        selectActiveController(controllers);
                    } else {
                        if (mediaController != null) {
                            mediaController.unregisterCallback(sessionCallback);
                        }
                        mediaController = null;
                        transportControls = null;
                        packageName = "";
                    }
                }
            };
            // Registered with the same listener component, so the same access rule covers change
            // callbacks.
            sessionManager.addOnActiveSessionsChangedListener(sessionsListener, notificationListener);
        }
    }

    /**
     * Takes the first session in the PLAYING state, after dropping the callback on the session
     * taken before. If none is playing the controller and its transport controls are cleared, but
     * packageName and the shown metadata keep their last values.
     */
    private void selectActiveController(List<MediaController> controllers) {
        // Dropped even if the same controller is picked again, since a new callback object
        // replaces sessionCallback below.
        if (mediaController != null) {
            mediaController.unregisterCallback(sessionCallback);
        }
        // List order decides among several playing sessions; paused or stopped sessions and those
        // with a null playback state are skipped.
        for (int i = 0; i < controllers.size(); i++) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                    && controllers.get(i).getPlaybackState() != null
                    && controllers.get(i).getPlaybackState().getState() == PlaybackState.STATE_PLAYING) {
                mediaController = controllers.get(i);
                packageName = mediaController.getPackageName();
                // packageName is set first so that setCurrentInfoMusic loads the icon of the new
                // app.
                setCurrentInfoMusic(mediaController.getMetadata());
                sessionCallback = new MediaController.Callback() {
                    @Override
                    public void onMetadataChanged(MediaMetadata metadata) {
                        setCurrentInfoMusic(metadata);
                        super.onMetadataChanged(metadata);
                    }

                    // Blanks the panel and re-reads play state, but does not clear mediaController
                    // or transportControls; only a later session list change does that.
                    @Override
                    public void onSessionDestroyed() {
                        resetDisplay();
                        refreshPlayState();
                        super.onSessionDestroyed();
                    }
                };
                mediaController.registerCallback(sessionCallback);

                // Transport controls are taken after the callback is registered, then progress and
                // the play icon are drawn for the new session.
                transportControls = mediaController.getTransportControls();
                updateProgress();
                refreshPlayState();
                return;
            }
        }

        // sessionCallback still holds the old callback object here, but it is no longer registered
        // anywhere.
        mediaController = null;
        transportControls = null;
    }

    /**
     * resetDisplay runs first, so keys missing from the new metadata show blank rather than the
     * previous track's values. With null metadata or before Lollipop the display stays reset apart
     * from what refreshPlayState redraws.
     */
    private void setCurrentInfoMusic(MediaMetadata metadata) {
        resetDisplay();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && metadata != null) {
            try {
                artist = metadata.getString(MediaMetadata.METADATA_KEY_ARTIST);
                title = metadata.getString(MediaMetadata.METADATA_KEY_TITLE);
                // getLong gives 0 for an absent key; updateProgress then throws in its percentage
                // division, catches it, and leaves the bar where it was.
                duration = metadata.getLong(MediaMetadata.METADATA_KEY_DURATION);
                // Art and app icon are read only from O onward; on Lollipop to N they stay null
                // after resetDisplay, so both images show transparent.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // METADATA_KEY_ART wins and METADATA_KEY_ALBUM_ART is the fallback; with
                    // neither, albumArt stays null.
                    Bitmap albumArtBitmap = metadata.getBitmap(MediaMetadata.METADATA_KEY_ART);
                    if (albumArtBitmap != null) {
                        albumArt = albumArtBitmap;
                    } else {
                        albumArtBitmap = metadata.getBitmap(MediaMetadata.METADATA_KEY_ALBUM_ART);
                        if (albumArtBitmap != null) {
                            albumArt = albumArtBitmap;
                        }
                    }
                    artDrawable = AppIconLoader.getAppIcon(context, packageName);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Runs even for null metadata, so the play icon, the app label fallback and the final
        // redraw happen on every call.
        refreshPlayState();
    }

    /**
     * Launches the app 300 ms later on a Handler bound to the calling thread's looper.
     */
    private void openApp(final String packageName) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                AppLauncher.launchApp(context, packageName);
            }
        }, 300);
    }

    // Before Lollipop, track changes arrive as broadcasts from the known players
    private void registerMediaReceiver() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return;
        }

        // Only the listed actions match; all of them go to one MusicInfoReceiver, which reads the
        // same two extras whatever the sender.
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
        musicReceiver = new MusicInfoReceiver();
        context.registerReceiver(musicReceiver, filter);

    }

    /**
     * Clears the cached track fields and writes the views directly, so the title reads "Not
     * Playing" until updateDisplay replaces it; duration, position and packageName are left
     * untouched.
     */
    private void resetDisplay() {
        title = "";
        artist = "";
        appLabel = "";
        albumArt = null;
        artDrawable = null;
        artistText.setText("");
        titleText.setText("Not Playing");
        durationText.setText("");
        currentTimeText.setText("");
        playerIcon.setImageResource(android.R.color.transparent);
        thumbImage.setImageResource(android.R.color.transparent);
    }

    /**
     * Draws from the cached fields only. The title falls back to appLabel, then to a fixed text,
     * and each missing image falls back to transparent.
     */
    private void updateDisplay() {
        artistText.setText(artist);
        if (title != null && !title.isEmpty()) {
            titleText.setText(title);
        } else if (!appLabel.isEmpty()) {
            titleText.setText(appLabel);
        } else {
            titleText.setText("Music Control");
        }
        if (albumArt != null) {
            thumbImage.setImageBitmap(albumArt);
        } else {
            thumbImage.setImageResource(android.R.color.transparent);
        }
        if (artDrawable != null) {
            playerIcon.setImageDrawable(artDrawable);
        } else {
            playerIcon.setImageResource(android.R.color.transparent);
        }
    }

    /**
     * Creates the handler and runnable once and reuses them. The runnable re-posts itself every
     * 1000 ms while the helper reports playing and cancels otherwise; updateProgress runs after
     * that choice, so the tick that sees a pause still draws the final position. Each call posts
     * the runnable again at once.
     */
    public void startProgressUpdates() {
        if (progressHandler == null) {
            progressHandler = new Handler();
        }

        if (progressRunnable == null) {
            progressRunnable = new Runnable() {
                @Override
                public void run() {
                    try {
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
        progressHandler.postDelayed(progressRunnable, 0);
    }

    /**
     * Removes the progress runnable and then everything else pending on this handler; before the
     * first start the handler is null and nothing happens.
     */
    public void stopProgressUpdates() {
        if (progressHandler != null) {
            progressHandler.removeCallbacks(progressRunnable);
            progressHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Reads the state from before the key press and shows its opposite: while playing it shows the
     * play icon and stops polling, matching the pause the press leads to.
     */
    private void togglePlayIcon() {
        if (MediaPlaybackHelper.getInstance(context).isPlaying()) {
            playButton.setImageResource(R.drawable.ic_play);
            stopProgressUpdates();
        } else {
            playButton.setImageResource(R.drawable.ic_pause);
            startProgressUpdates();

        }
    }

    /**
     * Icon and polling follow MediaPlaybackHelper.isPlaying. On Lollipop and later the pause icon
     * also needs a followed session, and playing without one leaves icon and polling as they were;
     * before Lollipop the helper alone decides.
     */
    public void refreshPlayState() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (MediaPlaybackHelper.getInstance(context).isPlaying() && mediaController != null) {
                playButton.setImageResource(R.drawable.ic_pause);
                startProgressUpdates();
            } else if (!MediaPlaybackHelper.getInstance(context).isPlaying()) {
                playButton.setImageResource(R.drawable.ic_play);
                stopProgressUpdates();
            }
        } else {
            if (MediaPlaybackHelper.getInstance(context).isPlaying()) {
                playButton.setImageResource(R.drawable.ic_pause);
                startProgressUpdates();
            } else if (!MediaPlaybackHelper.getInstance(context).isPlaying()) {
                playButton.setImageResource(R.drawable.ic_play);
                stopProgressUpdates();
            }
        }
        // With a known package and no title the app label becomes the title fallback; an unknown
        // package throws, which is ignored, leaving appLabel as it was.
        if (!packageName.equals("")) {
            PackageManager pm = context.getApplicationContext().getPackageManager();
            try {
                ApplicationInfo ai = pm.getApplicationInfo(packageName, 0);
                if (title == null || title.equals("")) {
                    appLabel = ai != null ? pm.getApplicationLabel(ai).toString() : "";
                }
            } catch (Exception e) {
            }
        }
        updateDisplay();
    }

    /**
     * Duration text is written even without a session. The bar shows position as a percentage of
     * duration: 60000 of 240000 ms gives 25. A null playback state or a zero duration throws
     * inside the try and is caught, leaving the bar unchanged.
     */
    private void updateProgress() {
        durationText.setText(AppIconLoader.formatTime(duration));
        if (mediaController != null) {
            try {
                position = mediaController.getPlaybackState().getPosition();
                currentTimeText.setText(AppIconLoader.formatTime(position));
                int progress = (int) ((position * 100L / duration));
                progressSeekBar.setProgress(progress);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Clears the display, re-reads sessions (swapping the old listener for a new one) and syncs
     * the volume bar to the current volume, then draws the times and progress.
     */
    public void setMediaStartShow() {
        resetDisplay();
        getMediaSession();
        currentVolume = MediaPlaybackHelper.getInstance(context).getCurrentVolume();
        volumeSeekBar.setProgress(currentVolume * 10);
        durationText.setText(AppIconLoader.formatTime(duration));
        updateProgress();
    }

    /**
     * Sends the key through the helper with the followed controller, which may be null, then
     * re-reads play state 1000 ms later rather than at once.
     */
    private void sendMediaCommand(int mediaCode) {
        MediaPlaybackHelper.getInstance(context).sendMediaKey(mediaController, mediaCode);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshPlayState();
            }
        }, 1000);
    }

}
