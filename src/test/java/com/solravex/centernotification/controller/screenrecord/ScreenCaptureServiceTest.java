/*
 * Drives screen capture end to end under Robolectric with native graphics. The center service is
 * connected, the capture activity asks for consent, and a faked projection grant is returned to
 * it. The capture service started from that result then receives one drawn frame. The test checks
 * that the control center's background then holds a bitmap an eighth of the screen wide, and that
 * exactly one further start of the capture service was queued. grant builds the consent result
 * that both the activity and the service read.
 */
package com.solravex.centernotification.controller.screenrecord;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.projection.IMediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Binder;
import android.os.Bundle;
import android.view.Surface;
import android.widget.ImageView;

import com.solravex.centernotification.R;
import com.solravex.centernotification.controller.service.ICenterService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Proxy;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScreenCaptureServiceTest {

    /** What the system's consent screen hands back: an Intent carrying a projection token. */
    public static Intent grant() {
        // attachInterface makes the token's queryLocalInterface return the proxy for this
        // descriptor, so code turning the token into an IMediaProjection gets the proxy and makes
        // no remote call.
        Binder token = new Binder();
        // The proxy returns the token for asBinder, true for every boolean method, 0 for every int
        // method and null for everything else, so each projection call the capture code makes
        // succeeds with no system service behind it.
        token.attachInterface((IMediaProjection) Proxy.newProxyInstance(IMediaProjection.class.getClassLoader(),
                new Class<?>[]{IMediaProjection.class}, (proxy, method, args) -> method.getName().equals("asBinder") ? token
                        : method.getReturnType() == boolean.class ? (Object) true : method.getReturnType() == int.class ? (Object) 0 : null),
                "android.media.projection.IMediaProjection");
        Bundle extras = new Bundle();
        // The token goes under the platform's projection extra key, which is where the consent
        // result is read from.
        extras.putBinder(MediaProjectionManager.EXTRA_MEDIA_PROJECTION, token);
        return new Intent().putExtras(extras);
    }

    @Test
    public void theGrantLeadsToACapturedFrameOnTheControlCenterAndOneNextRequest() {
        Application app = RuntimeEnvironment.getApplication();
        ICenterService center = Robolectric.setupService(ICenterService.class);
        center.onServiceConnected();
        // setup runs the activity through its start, by which point it must already have asked for
        // consent; the shadow yields that pending request so a result can be sent back for it.
        Activity activity = Robolectric.buildActivity(ScreenCaptureActivity.class).setup().get();
        Intent consent = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(consent, Activity.RESULT_OK, grant());
        // The granted Intent must reach the center service and be kept there.
        assertNotNull(center.getScreenCaptureIntent());

        // Receiving the grant queues a start of ScreenCaptureService. Taking that start off the
        // queue here leaves the loop below to count only the starts that follow.
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(ScreenCaptureService.class.getName(), start.getComponent().getClassName());
        // Building from the queued Intent gives the service the same extras the activity passed;
        // startCommand(0, 1) delivers them with flags 0 and start id 1.
        ScreenCaptureService service = Robolectric.buildService(ScreenCaptureService.class, start).create().startCommand(0, 1).get();
        // The virtual display mirrors the screen into the reader: one frame arrives.
        Surface surface = service.imageReader.getSurface();
        // Drawing on the reader's surface produces the frame; idling the main looper then runs the
        // reader's callback and any UI work it posts.
        Canvas canvas = surface.lockCanvas(null);
        canvas.drawColor(Color.BLUE);
        surface.unlockCanvasAndPost(canvas);
        ShadowLooper.idleMainLooper();

        ImageView background = center.controlCenter.findViewById(R.id.background);
        // The shown bitmap must be an eighth of the screen width, so the frame reached the
        // background scaled down.
        assertEquals(center.screenWidth / 8, ((BitmapDrawable) background.getDrawable()).getBitmap().getWidth());
        int requests = 0;
        // Drains every remaining started service, counting only those aimed at
        // ScreenCaptureService; exactly one must follow the frame.
        for (Intent next; (next = shadowOf(app).getNextStartedService()) != null; ) {
            if (next.getComponent().getClassName().equals(ScreenCaptureService.class.getName())) requests++;
        }
        assertEquals(1, requests);
    }
}
