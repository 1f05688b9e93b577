/*
 * Wraps the system AudioManager, held once for the process. It reads and sets the volume range and
 * level of the music, ring, system, voice call, alarm and notification streams, sends media key
 * presses, and reports whether music is playing. Each stream has four public members built on the
 * private max, min, volume and setVolume helpers.
 */
package unnamed;

import android.content.Context;
import android.media.AudioManager;
import android.media.session.MediaController;
import android.os.Build;
import android.view.KeyEvent;

/**
 * Volumes of the six audio streams, media keys and the playing state. The plain volume members
 * are those of the music stream.
 */
public class MediaPlaybackHelper {
    private static MediaPlaybackHelper instance;
    private final AudioManager audioManager;

    private MediaPlaybackHelper(Context context) {
        // The application context is taken so that the singleton never holds an activity.
        audioManager = (AudioManager) context.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
    }

    public static MediaPlaybackHelper getInstance(Context context) {
        // Created on the first call; later calls ignore their context.
        if (instance == null) {
            instance = new MediaPlaybackHelper(context);
        }
        return instance;
    }

    private int max(int stream) {
        return audioManager.getStreamMaxVolume(stream);
    }

    private int min(int stream) {
        // getStreamMinVolume exists only from API 28, so earlier systems report 0 as the lowest
        // level.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ? audioManager.getStreamMinVolume(stream) : 0;
    }

    private int volume(int stream) {
        // Levels are the stream's own whole steps between min and max, not percentages. A slider
        // must use the stream's range.
        return audioManager.getStreamVolume(stream);
    }

    private void setVolume(int stream, int volume) {
        // Flags 0 sets the level silently: no system volume panel and no sound.
        audioManager.setStreamVolume(stream, volume, 0);
    }

    /**
     * A press and a release of the key. Without a controller the key goes to the session the
     * system picks for media keys.
     */
    public void sendMediaKey(MediaController controller, int keyCode) {
        // Sends a down event and then an up event, which together make one complete press.
        KeyEvent down = new KeyEvent(KeyEvent.ACTION_DOWN, keyCode);
        KeyEvent up = new KeyEvent(KeyEvent.ACTION_UP, keyCode);
        if (controller != null) {
            controller.dispatchMediaButtonEvent(down);
            controller.dispatchMediaButtonEvent(up);
        } else {
            audioManager.dispatchMediaKeyEvent(down);
            audioManager.dispatchMediaKeyEvent(up);
        }
    }

    public boolean isPlaying() {
        // isMusicActive is true while any app plays audio, not only audio this app controls.
        return audioManager.isMusicActive();
    }

    /**
     * The music card is shown while music plays.
     */
    public boolean isPlaybackEnabled() {
        return isPlaying();
    }

    /**
     * These and the Audio members below both act on STREAM_MUSIC, so a level set through one is
     * read back by the other.
     */
    public int getMaxVolume() { return max(AudioManager.STREAM_MUSIC); }
    public int getMinVolume() { return min(AudioManager.STREAM_MUSIC); }
    public int getCurrentVolume() { return volume(AudioManager.STREAM_MUSIC); }
    public void setVolume(int volume) { setVolume(AudioManager.STREAM_MUSIC, volume); }

    public int getAudioMax() { return max(AudioManager.STREAM_MUSIC); }
    public int getAudioMin() { return min(AudioManager.STREAM_MUSIC); }
    public int getAudioVolume() { return volume(AudioManager.STREAM_MUSIC); }
    public void setAudioVolume(int volume) { setVolume(AudioManager.STREAM_MUSIC, volume); }

    public int getRingtoneMax() { return max(AudioManager.STREAM_RING); }
    /**
     * From API 28 a stream's minimum can be above 0, so a slider for it should start at the Min
     * value, not at 0.
     */
    public int getRingtoneMin() { return min(AudioManager.STREAM_RING); }
    public int getRingtoneVolume() { return volume(AudioManager.STREAM_RING); }
    public void setRingtoneVolume(int volume) { setVolume(AudioManager.STREAM_RING, volume); }

    public int getSystemMax() { return max(AudioManager.STREAM_SYSTEM); }
    public int getSystemMin() { return min(AudioManager.STREAM_SYSTEM); }
    public int getSystemVolume() { return volume(AudioManager.STREAM_SYSTEM); }
    public void setSystemVolume(int volume) { setVolume(AudioManager.STREAM_SYSTEM, volume); }

    public int getCallMax() { return max(AudioManager.STREAM_VOICE_CALL); }
    public int getCallMin() { return min(AudioManager.STREAM_VOICE_CALL); }
    public int getCallVolume() { return volume(AudioManager.STREAM_VOICE_CALL); }
    public void setCallVolume(int volume) { setVolume(AudioManager.STREAM_VOICE_CALL, volume); }

    public int getAlarmMax() { return max(AudioManager.STREAM_ALARM); }
    public int getAlarmMin() { return min(AudioManager.STREAM_ALARM); }
    public int getAlarmVolume() { return volume(AudioManager.STREAM_ALARM); }
    public void setAlarmVolume(int volume) { setVolume(AudioManager.STREAM_ALARM, volume); }

    public int getNotifyMax() { return max(AudioManager.STREAM_NOTIFICATION); }
    public int getNotifyMin() { return min(AudioManager.STREAM_NOTIFICATION); }
    public int getNotifyVolume() { return volume(AudioManager.STREAM_NOTIFICATION); }
    public void setNotifyVolume(int volume) { setVolume(AudioManager.STREAM_NOTIFICATION, volume); }
}
