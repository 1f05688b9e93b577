/*
 * Asks for screen capture consent when launched without a nonzero "Screen Recorder" extra. On
 * approval it gives ICenterService a copy of the consent Intent, starts ScreenCaptureService with
 * the result code and data, and leaves the screen. A refusal or cancel does nothing, and the
 * activity stays open.
 */
package com.solravex.centernotification.controller.screenrecord;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.projection.MediaProjectionManager;
import android.os.Bundle;

import com.solravex.centernotification.R;
import com.solravex.centernotification.controller.service.ICenterService;

public class ScreenCaptureActivity extends Activity {


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recorder);
        int extra = getIntent().getIntExtra("Screen Recorder", 0);
        if (extra == 0) {
            startScreenCapture();
        }
    }

    public final void startScreenCapture() {
        MediaProjectionManager projectionManager = (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);

        // Request code 100 is what onActivityResult matches to pick out this consent answer.
        startActivityForResult(projectionManager.createScreenCaptureIntent(), 100);
    }



    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 100) {
            if (resultCode == RESULT_OK) {
                // Stores a clone of the consent data instead of the instance passed in, while the
                // original goes into the service start Intent.
                ICenterService.getInstance().setProjectionIntent((Intent) data.clone());
                startService(ScreenCaptureService.createStartIntent(this, resultCode, data));
                onBackPressed();
            }
        }
    }
}
