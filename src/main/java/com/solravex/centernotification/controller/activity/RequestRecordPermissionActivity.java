/*
 * Requests the permissions passed in EXTRA_PERMISSIONS. If the first one is WRITE_SETTINGS, it
 * shows a dialog whose ALLOW button opens the write-settings screen through AppLauncher; otherwise
 * it asks for them as runtime permissions and finishes once the result arrives. It also takes an
 * OK result for request code 102 and forwards resultCode and the result intent to ICenterService
 * with action 113.
 */
package com.solravex.centernotification.controller.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.solravex.centernotification.R;
import com.solravex.centernotification.controller.service.ICenterService;

import java.util.Random;

import unnamed.AppLauncher;
import unnamed.CustomDialog;
import androidx.core.app.ActivityCompat;

public class RequestRecordPermissionActivity extends AppCompatActivity {
    /**
     * Extra key for a String[] that must hold at least one entry, since onCreate reads index 0 to
     * pick a path.
     */
    public static String EXTRA_PERMISSIONS = "permission";
    public String[] permissions;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == 102) {
                Intent intentService = new Intent(getApplicationContext(), ICenterService.class)
                        .putExtra("extra_action", 113)
                        .putExtra("resultCode", resultCode)
                        .putExtra("resultIntent", data);
                // On API 26 to 28 the service is started as a foreground service, and below 26
                // with startService. From API 29 on, neither branch runs.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                    startForegroundService(intentService);
                } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                    startService(intentService);
                }

                finish();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_request_permission);
        permissions = getIntent().getStringArrayExtra(EXTRA_PERMISSIONS);
        // Only the first entry is checked. If it is WRITE_SETTINGS, the rest of the array is never
        // requested.
        if (permissions[0].equals("android.permission.WRITE_SETTINGS")) {
            CustomDialog.CustomDialogBuilder builder = new CustomDialog.CustomDialogBuilder(this);
            builder.setMessage(R.string.mess_permisstion_write_setting);
            builder.setPositiveButton("ALLOW", new android.content.DialogInterface.OnClickListener() {
                public void onClick(android.content.DialogInterface dialog, int which) {
                    AppLauncher.openWriteSettings(RequestRecordPermissionActivity.this);
                    dialog.cancel();
                    finish();
                }
            });
            builder.setNegativeButton("DENY", new android.content.DialogInterface.OnClickListener() {
                public void onClick(android.content.DialogInterface dialog, int which) {
                    dialog.cancel();
                    finish();
                }
            });
            builder.setCancelable(false);
            builder.show();
        } else {
            // The request code is a random value from 0 to 99. onRequestPermissionsResult ignores
            // it and the grant results.
            Random random = new Random();
            int code = random.nextInt(100);
            ActivityCompat.requestPermissions(this, permissions, code);
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        finish();
    }
}
