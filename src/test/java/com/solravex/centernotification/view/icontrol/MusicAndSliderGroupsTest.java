/*
 * Builds the music tile, the music panel and the brightness panel on their own, and checks how
 * they follow media sessions and switch night mode. Sessions are controllers registered with
 * Robolectric's MediaSessionManager shadow. sessionListeners reads that shadow's static listener
 * set, so tests can count the active-session listeners a view holds; NoticeCenterViewTest reuses
 * it too. setUp clears MediaPlaybackHelper's static instance before every test.
 */
package com.solravex.centernotification.view.icontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.UiModeManager;
import android.content.ComponentName;
import android.media.MediaMetadata;
import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.media.session.MediaSessionManager;
import android.media.session.PlaybackState;
import android.widget.TextView;

import com.solravex.centernotification.R;
import com.solravex.centernotification.view.icontrol.groupmusic.ControlMusicExpandView;
import com.solravex.centernotification.view.icontrol.groupmusic.MusicView;
import com.solravex.centernotification.view.icontrol.groupseekbar.BrightnessExpandView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaSessionManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.Set;

import unnamed.MediaPlaybackHelper;

/**
 * The control center's music tile and panel (groupmusic) and its brightness panel (groupseekbar),
 * each built alone as the control center's layout builds it.
 */
@RunWith(RobolectricTestRunner.class)
public class MusicAndSliderGroupsTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // the helper keeps the audio service of the first test's application
        ReflectionHelpers.setStaticField(MediaPlaybackHelper.class, "instance", null);
    }

    private MediaController session(String title, int state) {
        // Each controller comes from a new session named by the title, with a playback state and
        // title metadata set on its shadow.
        MediaController controller = new MediaSession(app, title).getController();
        shadowOf(controller).setPlaybackState(new PlaybackState.Builder().setState(state, 0, 1).build());
        shadowOf(controller).setMetadata(metadata(title));
        return controller;
    }

    private static MediaMetadata metadata(String title) {
        return new MediaMetadata.Builder().putString(MediaMetadata.METADATA_KEY_TITLE, title).build();
    }

    private ShadowMediaSessionManager sessions() {
        return shadowOf(app.getSystemService(MediaSessionManager.class));
    }

    // the session listeners the system holds for this app
    public static Set<?> sessionListeners() {
        // The field is static in the shadow, so the set holds listeners from every
        // MediaSessionManager in the process.
        return ReflectionHelpers.getStaticField(ShadowMediaSessionManager.class, "listeners");
    }

    @Test
    public void theMusicTileFollowsOnlyThePlayingSessionAndLetsGoWhenReleased() {
        MediaController first = session("One", PlaybackState.STATE_PLAYING);
        sessions().addController(first);
        MusicView tile = new MusicView(app);
        // The rotation to 90 and back happens before the first check, so the tile must still show
        // the playing title after it.
        tile.onRotationChanged(90);
        tile.onRotationChanged(0);
        TextView name = tile.findViewById(R.id.tv_name);
        assertEquals("One", name.getText().toString());

        // Pausing the first session and adding a playing second one must move the tile to Two.
        shadowOf(first).setPlaybackState(new PlaybackState.Builder().setState(PlaybackState.STATE_PAUSED, 0, 1).build());
        MediaController second = session("Two", PlaybackState.STATE_PLAYING);
        sessions().addController(second);
        assertEquals("Two", name.getText().toString());
        // A metadata callback left on the paused session must no longer change the title, and the
        // tile must hold just one session listener.
        for (MediaController.Callback callback : shadowOf(first).getCallbacks()) {
            callback.onMetadataChanged(metadata("Stale"));
        }
        assertEquals("Two", name.getText().toString());
        assertEquals(1, sessionListeners().size());

        // stopReceiving must drop both the session listener and the callback on the controller the
        // tile followed.
        tile.stopReceiving();
        assertTrue(sessionListeners().isEmpty());
        assertTrue(shadowOf(second).getCallbacks().isEmpty());
    }

    @Test
    public void theMusicPanelHoldsOneListenerAndOneCallbackHoweverOftenItIsShown() {
        MediaController playing = session("One", PlaybackState.STATE_PLAYING);
        sessions().addController(playing);
        ControlMusicExpandView panel = new ControlMusicExpandView(app);
        // Showing twice and then adding a paused session must leave the panel on the playing one,
        // with a single listener and a single callback on it.
        panel.setMediaStartShow();
        panel.setMediaStartShow();
        sessions().addController(session("Two", PlaybackState.STATE_PAUSED));

        assertEquals("One", ((TextView) panel.findViewById(R.id.title_expand)).getText().toString());
        assertEquals(1, sessionListeners().size());
        assertEquals(1, shadowOf(playing).getCallbacks().size());
    }

    /**
     * The platform's answer while NoticeListener has no notification access.
     */
    @Implements(MediaSessionManager.class)
    public static class WithoutNotificationAccess extends ShadowMediaSessionManager {
        @Implementation
        @Override
        protected List<MediaController> getActiveSessions(ComponentName notificationListener) {
            // Every active-session lookup throws SecurityException, so the views must catch it
            // while they are built.
            throw new SecurityException("Missing permission to control media.");
        }
    }

    @Test
    @Config(shadows = WithoutNotificationAccess.class)
    public void withoutNotificationAccessTheMusicTileAndPanelStillBuild() {
        new MusicView(app);
        ControlMusicExpandView panel = new ControlMusicExpandView(app);
        panel.setMediaStartShow();

        // The panel falls back to its Not Playing title.
        assertEquals("Not Playing", ((TextView) panel.findViewById(R.id.title_expand)).getText().toString());
    }

    @Test
    public void theDarkAndEyeActionsSwitchNightModeWhenThePermissionIsHeld() {
        // With MODIFY_DAY_NIGHT_MODE granted, the dark action turns night mode on and the eye
        // action turns it off, and no permission activity is started.
        shadowOf(app).grantPermissions("android.permission.MODIFY_DAY_NIGHT_MODE");
        UiModeManager uiMode = app.getSystemService(UiModeManager.class);
        uiMode.setNightMode(UiModeManager.MODE_NIGHT_NO);
        BrightnessExpandView panel = new BrightnessExpandView(app);

        panel.findViewById(R.id.ll_dark_brightness_action).performClick();
        assertEquals(UiModeManager.MODE_NIGHT_YES, uiMode.getNightMode());
        panel.findViewById(R.id.ll_eyes_brightness_action).performClick();
        assertEquals(UiModeManager.MODE_NIGHT_NO, uiMode.getNightMode());
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
