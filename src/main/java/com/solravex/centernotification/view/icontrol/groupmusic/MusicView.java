/*
 * A view that shows the track now playing, with its title, artist and art, and sends previous,
 * play/pause and next media keys to the player. On API 21 and up it follows the active media
 * sessions: updateActiveSession picks a playing controller, and that controller's callback feeds
 * metadata into setCurrentInfoMusic. The shown state lives in plain fields, which refreshInfo
 * completes and updateInfoViews draws. Below API 21 a broadcast receiver fills artist and title
 * from player intents instead. Button taps post their media key after a 300 ms delay, and a long
 * press on any part calls the MusicViewListener.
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
import android.widget.TextView;

import com.solravex.centernotification.R;
import com.solravex.centernotification.controller.service.NoticeListener;
import com.solravex.centernotification.view.icontrol.base.ConstraintLayoutBase;
import com.solravex.centernotification.view.icontrol.base.ImageBase;

import java.util.List;

import unnamed.AppIconLoader;
import unnamed.AppLauncher;
import unnamed.SettingClickListener;
import unnamed.MediaPlaybackHelper;

public class MusicView extends ConstraintLayoutBase {

    public Context mContext;
    /**
     * All four are created in init and bound to the looper of the thread that builds the view.
     * mHandler delays app launches, and each of the three buttons has its own handler for its
     * delayed key. No posted runnable is ever removed.
     */
    public Handler mHandler, previousHandler, playPauseHandler, nextHandler;

    /**
     * These start as empty strings, but MetadataReceiver and MediaMetadata.getString can set
     * mArtist or mTitle to null. updateInfoViews treats a null title the same as an empty one.
     */
    public String mArtist = "", mTitle = "", appLabel = "";
    public Bitmap mAlbumArt = null;
    /**
     * Holds the player's app icon. It is used only when no bitmap art was found.
     */
    public Drawable artDrawable = null;
    /**
     * Package of the session chosen in updateActiveSession. An empty value means no playing
     * session is followed, and every tap handler checks it before acting.
     */
    public String packageName = "";

    /**
     * The chosen playing session, or null. It is assigned together with controllerCallback, so
     * unregistering that callback always targets the session it was registered on.
     */
    public MediaController mediaController;
    public MediaSessionManager mediaSessionManager;
    /**
     * Kept so that a later getMediaSession call, or stopReceiving, can remove it again.
     */
    public MediaSessionManager.OnActiveSessionsChangedListener sessionsListener;
    public MediaController.Callback controllerCallback;

    public ControlMusicView background, playerIcon;
    public TextView titleText, artistText;
    public ControlMusicView previousButton, playPauseButton, nextButton;

    /**
     * Set only below API 21, where registerMediaReceiver creates and registers it.
     */
    public MetadataReceiver receiver;

    public MusicViewListener musicViewListener;
    public SettingClickListener settingClickListener;

    /**
     * A single callback for the long-press gesture. It carries no argument, so the receiver cannot
     * tell which of the five views was pressed.
     */
    public interface MusicViewListener {
        void onAction();
    }

    /**
     * Optional. launchApp notifies this listener just before it starts the player.
     */
    public void setOnClickSettingListener(SettingClickListener listener) {
        this.settingClickListener = listener;
    }

    /**
     * Reads the "artist" and "track" extras from any broadcast the filter matches, without looking
     * at the action. Play-state and completion broadcasts therefore overwrite both fields too, and
     * a missing extra yields null. Neither packageName nor the art fields are touched, so on old
     * devices a null track shows "Music Control" and the icon stays transparent.
     */
    public class MetadataReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            mArtist = intent.getStringExtra("artist");
            mTitle = intent.getStringExtra("track");
            updateInfoViews();
        }
    }

    public void setOnMusicViewListener(MusicViewListener musicViewListener) {
        this.musicViewListener = musicViewListener;
    }

    public MusicView(Context context) {
        super(context);
        init(context);
    }

    public MusicView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MusicView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public final void init(Context context) {
        mContext = context;
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflating with attachToRoot true makes the layout's children children of this view,
        // which the findViewById calls below rely on.
        inflater.inflate(R.layout.layout_control_music, this, true);

        mHandler = new Handler();
        previousHandler = new Handler();
        playPauseHandler = new Handler();
        nextHandler = new Handler();

        background = findViewById(R.id.background);
        playerIcon = findViewById(R.id.player_icon);
        previousButton = findViewById(R.id.previous_action);
        playPauseButton = findViewById(R.id.play_pause_action);
        nextButton = findViewById(R.id.next_action);
        titleText = findViewById(R.id.tv_name);
        artistText = findViewById(R.id.tv_artist);

        // This must come after the views are found. If a session is already playing, the call
        // reaches setCurrentInfoMusic, and its resetInfo writes to artistText, titleText and
        // playerIcon straight away.
        getMediaSession();

        // All five touchable views share the same press animation: animateDown when a press starts
        // and animateUp when it ends. They differ only in what a tap does, and a tap on the
        // background does nothing.
        background.setOnAnimationListener(new ImageBase.OnAnimationListener() {
            @Override
            public void onLongPressed() {
                // A long press on any part hands over to the listener and lifts the press
                // animation. Without a listener, the long press does nothing and the release lifts it.
                if (musicViewListener != null) {
                    musicViewListener.onAction();
                    animateUp();
                }
            }

            @Override
            public void onTapped() {
            }

            @Override
            public void onToggled() {
            }

            @Override
            public void onPressEnded() {
                animateUp();
            }

            @Override
            public void onPressStarted() {
                animateDown();
            }
        });

        // Previous track. The key is sent 300 ms after the tap, and only when a playing session
        // was picked.
        previousButton.setOnAnimationListener(new ImageBase.OnAnimationListener() {
            @Override
            public void onLongPressed() {
                if (musicViewListener != null) {
                    musicViewListener.onAction();
                    animateUp();
                }
            }

            @Override
            public void onTapped() {
                // packageName is filled only from a playing media session, so without one the tap
                // is ignored and nothing is scheduled.
                if (!packageName.equals("")) {
                    previousHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            sendKeyEvent(KeyEvent.KEYCODE_MEDIA_PREVIOUS);
                        }
                    }, 300);
                }
            }

            @Override
            public void onToggled() {
            }

            @Override
            public void onPressEnded() {
                animateUp();
            }

            @Override
            public void onPressStarted() {
                animateDown();
            }
        });

        // Play/pause. Long press and animation behave as on the other views.
        playPauseButton.setOnAnimationListener(new ImageBase.OnAnimationListener() {
            @Override
            public void onLongPressed() {
                if (musicViewListener != null) {
                    musicViewListener.onAction();
                    animateUp();
                }
            }

            @Override
            public void onTapped() {
                if (!packageName.equals("")) {
                    playPauseHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // On API 21 and up the icon is flipped at once by
                            // updatePlayPauseButton, and then HEADSETHOOK toggles the player.
                            // Example: while playing, the icon turns to ic_play and the key pauses
                            // playback. One second later, the refreshInfo queued by sendKeyEvent
                            // sees that nothing is playing and keeps ic_play.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && mediaController != null) {
                                updatePlayPauseButton();
                            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                updatePlayPauseButton();
                            }
                            sendKeyEvent(KeyEvent.KEYCODE_HEADSETHOOK);
                        }
                    }, 300);
                }
            }

            @Override
            public void onToggled() {
            }

            @Override
            public void onPressEnded() {
                animateUp();
            }

            @Override
            public void onPressStarted() {
                animateDown();
            }
        });

        // Next track, with the same 300 ms delay and packageName check as the previous button.
        nextButton.setOnAnimationListener(new ImageBase.OnAnimationListener() {
            @Override
            public void onLongPressed() {
                if (musicViewListener != null) {
                    musicViewListener.onAction();
                    animateUp();
                }
            }

            @Override
            public void onTapped() {
                if (!packageName.equals("")) {
                    nextHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            sendKeyEvent(KeyEvent.KEYCODE_MEDIA_NEXT);
                        }
                    }, 300);
                }
            }

            @Override
            public void onToggled() {
            }

            @Override
            public void onPressEnded() {
                animateUp();
            }

            @Override
            public void onPressStarted() {
                animateDown();
            }
        });

        playerIcon.setOnAnimationListener(new ImageBase.OnAnimationListener() {
            @Override
            public void onLongPressed() {
                if (musicViewListener != null) {
                    musicViewListener.onAction();
                    animateUp();
                }
            }

            @Override
            public void onTapped() {
                // Tapping the art opens the player of the picked session after launchApp's own 300
                // ms delay.
                if (!packageName.equals("")) {
                    launchApp(packageName);
                }
            }

            @Override
            public void onToggled() {
            }

            @Override
            public void onPressEnded() {
                animateUp();
            }

            @Override
            public void onPressStarted() {
                animateDown();
            }
        });

        registerMediaReceiver();
    }

    /**
     * The parameter shadows the packageName field, so the runnable uses the package captured at
     * tap time even if the session changes during the 300 ms wait. settingClickListener is
     * notified before AppLauncher starts the app.
     */
    public final void launchApp(final String packageName) {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (settingClickListener != null) {
                    settingClickListener.onSettingClick();
                }
                AppLauncher.launchApp(mContext, packageName);
            }
        }, 300);
    }

    /**
     * Only API 21 and up. getActiveSessions needs this app's notification listener,
     * NoticeListener, to be enabled, and throws SecurityException otherwise; the tile then follows
     * no session. The listener of an earlier call is removed before the new one is added.
     */
    private void getMediaSession() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mediaSessionManager = (MediaSessionManager) mContext.getSystemService(Context.MEDIA_SESSION_SERVICE);
            ComponentName componentName = new ComponentName(mContext, NoticeListener.class);
            List<MediaController> mediaControllerList;
            try {
                mediaControllerList = mediaSessionManager.getActiveSessions(componentName);
            } catch (SecurityException e) {
                // Returning here skips adding a listener. A listener registered by an earlier
                // successful call stays in place and keeps receiving changes.
                return;
            }
            // The current sessions are applied before the listener is swapped, so a session that
            // is already playing is shown without waiting for a change event.
            updateActiveSession(mediaControllerList);

            if (sessionsListener != null) {
                mediaSessionManager.removeOnActiveSessionsChangedListener(sessionsListener);
            }
            sessionsListener = new MediaSessionManager.OnActiveSessionsChangedListener() {
                @Override
                public void onActiveSessionsChanged(List<MediaController> mediaControllerList) {
                    // An empty list clears mediaController and packageName, so taps stop acting.
                    // The title, artist and art on screen stay until the next update. A non-empty
                    // list with nothing playing goes through updateActiveSession, which clears
                    // them the same way.
                    if (mediaControllerList.size() > 0) {
                        updateActiveSession(mediaControllerList);
                    } else {
                        if (mediaController != null) {
                            mediaController.unregisterCallback(controllerCallback);
                        }
                        mediaController = null;
                        packageName = "";
                    }
                }
            };
            // The listener is tied to the same notification-listener component that
            // getActiveSessions was called with.
            mediaSessionManager.addOnActiveSessionsChangedListener(sessionsListener, componentName);
        }
    }

    // Picks the first session that is currently playing; clears the controller if none is.
    public final void updateActiveSession(List<MediaController> mediaControllerList) {
        // Only STATE_PLAYING counts. A paused or buffering session is never picked, and
        // packageName stays "" if none plays. The views are not reset here, but the callback on
        // the session picked before is dropped.
        packageName = "";
        if (mediaController != null) {
            mediaController.unregisterCallback(controllerCallback);
        }
        for (int i = 0; i < mediaControllerList.size(); i++) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // getPlaybackState can return null for a session that has not reported a state
                // yet, so it is checked before getState.
                if (mediaControllerList.get(i).getPlaybackState() != null && mediaControllerList.get(i).getPlaybackState().getState() == PlaybackState.STATE_PLAYING) {
                    mediaController = mediaControllerList.get(i);
                    // packageName is set before setCurrentInfoMusic runs, so the app-icon fallback
                    // there and the label lookup in refreshInfo both use the playing app.
                    packageName = mediaController.getPackageName();
                    // Draws the current metadata before the callback is registered, so the view is
                    // filled without waiting for the next track change.
                    setCurrentInfoMusic(mediaController.getMetadata());
                    controllerCallback = new MediaController.Callback() {
                        @Override
                        public void onMetadataChanged(MediaMetadata metadata) {
                            setCurrentInfoMusic(metadata);
                            super.onMetadataChanged(metadata);
                        }

                        // resetInfo blanks the fields, then refreshInfo runs with packageName
                        // still set and mTitle empty, so it loads the player's label. The title
                        // therefore shows the app name rather than "Not Playing". The controller
                        // and packageName are kept until the active sessions change.
                        @Override
                        public void onSessionDestroyed() {
                            resetInfo();
                            refreshInfo();
                            super.onSessionDestroyed();
                        }
                    };
                    mediaController.registerCallback(controllerCallback);
                    // Only the first playing session in list order is used, and later ones are
                    // never examined.
                    return;
                }
            }
        }
        mediaController = null;
    }

    /**
     * Begins with resetInfo so that no field from the previous track survives. For null metadata
     * every field stays blank, and refreshInfo then sets the title to the app label, or to "Music
     * Control" when there is no package.
     */
    private void setCurrentInfoMusic(MediaMetadata metadata) {
        resetInfo();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && metadata != null) {
            try {
                mArtist = metadata.getString(MediaMetadata.METADATA_KEY_ARTIST);
                mTitle = metadata.getString(MediaMetadata.METADATA_KEY_TITLE);
                // Art is read only on API 26 and up. Below that, mAlbumArt and artDrawable stay
                // null and the icon is transparent. METADATA_KEY_ART takes priority over
                // METADATA_KEY_ALBUM_ART, and the app icon of packageName is the last fallback.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    Bitmap albumArt = metadata.getBitmap(MediaMetadata.METADATA_KEY_ART);
                    if (albumArt != null) {
                        mAlbumArt = albumArt;
                    } else {
                        albumArt = metadata.getBitmap(MediaMetadata.METADATA_KEY_ALBUM_ART);
                        if (albumArt != null) {
                            mAlbumArt = albumArt;
                        } else {
                            artDrawable = AppIconLoader.getAppIcon(mContext, packageName);
                        }
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        refreshInfo();
    }

    // Before media sessions, players announced track changes through these broadcasts.
    public final void registerMediaReceiver() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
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

            // Registered on mContext with no sticky or flag arguments. stopReceiving is the only
            // place that unregisters it.
            receiver = new MetadataReceiver();
            mContext.registerReceiver(receiver, filter);
        }
    }

    /**
     * Passes the current mediaController, null below API 21, to MediaPlaybackHelper. It then
     * queues refreshInfo one second later on a new Handler bound to the calling thread's looper,
     * giving the player time to change state before the icon and text are read again.
     */
    public final void sendKeyEvent(int keyCode) {
        MediaPlaybackHelper.getInstance(mContext).sendMediaKey(mediaController, keyCode);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshInfo();
            }
        }, 1000);
    }

    /**
     * Clears the shown track and then asks for sessions again. If getActiveSessions fails or no
     * session is playing, nothing redraws and the title stays "Not Playing". Below API 21 it stays
     * that way until a player broadcast arrives.
     */
    @Override
    public void onRotationChanged(float rotation) {
        super.onRotationChanged(rotation);
        resetInfo();
        getMediaSession();
    }

    /**
     * Clears the fields and views but not packageName or mediaController. The "Not Playing" title
     * lasts only until the next updateInfoViews, which never writes that text.
     */
    public final void resetInfo() {
        mArtist = "";
        mTitle = "";
        appLabel = "";
        mAlbumArt = null;
        artDrawable = null;
        artistText.setText("");
        titleText.setText("Not Playing");
        playerIcon.setImageResource(android.R.color.transparent);
    }

    /**
     * On API 21 and up the pause icon needs both a playing state from MediaPlaybackHelper and a
     * picked controller. If something plays with no controller, the icon is left as it was. Below
     * API 21 the icon follows isPlaying alone.
     */
    public void refreshInfo() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (MediaPlaybackHelper.getInstance(mContext).isPlaying() && mediaController != null) {
                playPauseButton.setImageResource(R.drawable.ic_pause);
            } else if (!MediaPlaybackHelper.getInstance(mContext).isPlaying()) {
                playPauseButton.setImageResource(R.drawable.ic_play);
            }
        } else {
            if (MediaPlaybackHelper.getInstance(mContext).isPlaying()) {
                playPauseButton.setImageResource(R.drawable.ic_pause);
            } else if (!MediaPlaybackHelper.getInstance(mContext).isPlaying()) {
                playPauseButton.setImageResource(R.drawable.ic_play);
            }
        }

        // The app label is looked up only when there is no title. With a title present, appLabel
        // keeps its earlier value, which updateInfoViews ignores while the title is set. A package
        // that cannot be found throws, and appLabel is left unchanged.
        if (!packageName.equals("")) {
            PackageManager packageManager = mContext.getApplicationContext().getPackageManager();
            try {
                ApplicationInfo applicationInfo = packageManager.getApplicationInfo(packageName, 0);
                if (mTitle == null || mTitle.equals("")) {
                    appLabel = applicationInfo != null ? packageManager.getApplicationLabel(applicationInfo).toString() : "";
                }
            } catch (Exception e) {
            }
        }
        updateInfoViews();
    }

    /**
     * The title falls back from mTitle to appLabel to "Music Control". For example, a null track
     * with appLabel "Player" shows "Player". The icon falls back from the bitmap art to the app
     * icon, and then to transparent.
     */
    public final void updateInfoViews() {
        artistText.setText(this.mArtist);
        if (mTitle != null && !mTitle.isEmpty()) {
            titleText.setText(this.mTitle);
        } else if (!appLabel.isEmpty()) {
            titleText.setText(this.appLabel);
        } else {
            titleText.setText("Music Control");
        }

        if (mAlbumArt != null) {
            playerIcon.setImageBitmap(mAlbumArt);
        } else if (artDrawable != null) {
            playerIcon.setImageDrawable(artDrawable);
        } else {
            playerIcon.setImageResource(android.R.color.transparent);
        }
    }

    /**
     * This is the reverse of refreshInfo: it shows ic_play while playing and ic_pause otherwise.
     * It runs just before a toggle key is sent, so it shows the state the key should produce.
     */
    public final void updatePlayPauseButton() {
        if (MediaPlaybackHelper.getInstance(mContext).isPlaying()) {
            playPauseButton.setImageResource(R.drawable.ic_play);
        } else {
            playPauseButton.setImageResource(R.drawable.ic_pause);
        }
    }

    /**
     * Unregisters the receiver when one was registered, which only happens below API 21, and stops
     * following media sessions. The owner must call this when the view is no longer used.
     */
    public void stopReceiving() {
        if (receiver != null) {
            mContext.unregisterReceiver(receiver);
        }
        // mediaSessionManager is always set when sessionsListener is, because getMediaSession
        // assigns the manager before it creates the listener.
        if (sessionsListener != null) {
            mediaSessionManager.removeOnActiveSessionsChangedListener(sessionsListener);
        }
        if (mediaController != null) {
            mediaController.unregisterCallback(controllerCallback);
        }
    }
}
