/*
 * Checks that after a rotation the rebuilt control center and notice center both show the default
 * background bitmap in their background image views.
 */
package com.solravex.centernotification.controller.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import com.solravex.centernotification.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ICenterServiceTest {

    @After
    public void noService() {
        // instance is static, so clearing it after each test keeps one test's service from being
        // seen by the next.
        ICenterService.instance = null;
    }

    @Test
    public void theCentersRebuiltOnARotationShowTheDefaultBackground() {
        ICenterService service = Robolectric.setupService(ICenterService.class);
        service.onServiceConnected();
        // A copy of the current configuration with only the orientation changed is passed, as the
        // system passes on a rotation.
        Configuration landscape = new Configuration(service.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        service.onConfigurationChanged(landscape);

        // One pixel of the default bitmap is compared with the centre pixel of each shown bitmap,
        // so a different image is detected only where those pixels differ.
        int expected = service.backgroundBitmap.getPixel(0, 0);
        for (View center : new View[]{service.controlCenter, service.noticeCenterView}) {
            ImageView background = center.findViewById(R.id.background);
            assertNotNull(background.getDrawable());
            Bitmap shown = ((BitmapDrawable) background.getDrawable()).getBitmap();
            assertEquals(expected, shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2));
        }
    }
}
