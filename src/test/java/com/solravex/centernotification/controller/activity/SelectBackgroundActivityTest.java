/*
 * Checks the background picker. Each mode button stores its mode number, and a tapped default
 * image stores its index. The blur mode asks for screen capture when the service has no grant, and
 * a running control center takes a new image or the transparent overlay. Tests that need the
 * service start it through Robolectric, and the static instance is cleared after each test.
 */
package com.solravex.centernotification.controller.activity;

import static org.junit.Assert.assertEquals;
import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.solravex.centernotification.R;
import com.solravex.centernotification.StartPathTest;
import com.solravex.centernotification.controller.screenrecord.ScreenCaptureActivity;
import com.solravex.centernotification.controller.service.ICenterService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import unnamed.AppIconLoader;
import unnamed.AppPreferences;

@RunWith(RobolectricTestRunner.class)
public class SelectBackgroundActivityTest {

    @After
    public void noService() {
        // ICenterService.instance is static, so without this a service set in one test would still
        // be seen by the next.
        ICenterService.instance = null;
    }

    @Test
    public void eachModeIsStoredAnImageStoresItsIndexAndBlurAsksToCaptureTheScreen() {
        SelectBackgroundActivity activity = Robolectric.buildActivity(SelectBackgroundActivity.class).setup().get();
        AppPreferences prefs = new AppPreferences(activity);
        // Buttons and expected modes are paired by index: transparent stores 1, current wallpaper
        // 2, default image 0.
        int[] buttons = {R.id.bg_transparent, R.id.bg_current_wallpaper, R.id.bg_background};
        int[] modes = {1, 2, 0};
        for (int i = 0; i < buttons.length; i++) {
            activity.findViewById(buttons[i]).performClick();
            // Each click stores its mode at once, with no save step.
            assertEquals(modes[i], prefs.getInt("background_selected", -1));
        }

        RecyclerView images = activity.findViewById(R.id.rc_background);
        // Tapping the third image stores its adapter position, 2, as the default index.
        images.findViewHolderForAdapterPosition(2).itemView.performClick();
        assertEquals(2, prefs.getInt("background_default_index", 0));

        // The service is running but holds no capture grant yet: the grant is asked for first.
        ICenterService.instance = Robolectric.buildService(ICenterService.class).get();
        activity.findViewById(R.id.bg_blur_screen).performClick();
        // The blur mode, 3, is stored even before the capture grant exists.
        assertEquals(3, prefs.getInt("background_selected", -1));
        assertEquals(ScreenCaptureActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void anotherDefaultImageReachesTheRunningControlCenter() {
        ICenterService service = Robolectric.setupService(ICenterService.class);
        // Connecting the service builds its control center, whose background view the test reads
        // below.
        service.onServiceConnected();
        SelectBackgroundActivity activity = Robolectric.buildActivity(SelectBackgroundActivity.class).setup().get();
        RecyclerView images = activity.findViewById(R.id.rc_background);
        images.findViewHolderForAdapterPosition(1).itemView.performClick();

        ImageView background = service.controlCenter.findViewById(R.id.background);
        Bitmap shown = ((BitmapDrawable) background.getDrawable()).getBitmap();
        // The shown bitmap may be scaled, so a single colour is compared: the asset's top-left
        // pixel against the centre of what is shown.
        Bitmap second = AppIconLoader.loadAssetBitmap(activity, "background/" + AppIconLoader.listAssets(activity, "background").get(1));
        assertEquals(second.getPixel(0, 0), shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2));
    }

    @Test
    public void transparentShowsTheOverlayWhenTheControlCenterOpens() throws InterruptedException {
        ICenterService service = Robolectric.setupService(ICenterService.class);
        service.onServiceConnected();
        SelectBackgroundActivity activity = Robolectric.buildActivity(SelectBackgroundActivity.class).setup().get();
        activity.findViewById(R.id.bg_transparent).performClick();

        // A swipe on the control handle at half the screen height opens the control center, which
        // loads the transparent background.
        StartPathTest.swipe(service.controlEdge, service.screenHeight / 2);
        ImageView background = service.controlCenter.findViewById(R.id.background);
        // Glide decodes on its own threads and hands the bitmap back through the main looper.
        for (int i = 0; i < 50; i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        Bitmap shown = ((BitmapDrawable) background.getDrawable()).getBitmap();
        // The transparent mode shows a translucent black with alpha 0x66.
        assertEquals(0x66000000, shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2));
    }
}
