/*
 * Activity with no layout. It starts RecordingFloatingTouchService when overlay permission is
 * present; otherwise, on Android 6 and later, it shows a hint and opens this app's
 * overlay-permission settings. It then finishes at once.
 */
package com.valtetro.controlcenterios.screenrecording.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.widget.Toast;

import com.valtetro.controlcenterios.activities.MainActivity;
import com.valtetro.controlcenterios.screenrecording.view.RecordingFloatingTouchService;

import utils.ToastHelper;

/**
 * Entry of the screen recorder from the settings screen: shows the floating recorder menu
 * (RecordingFloatingTouchService), or first sends the user to grant drawing over other apps,
 * which that menu needs.
 */
public class ScreenRecordingSetupActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (MainActivity.hasOverlayPermission(this)) {
            startService(new Intent(this, RecordingFloatingTouchService.class));
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ToastHelper.show(this, "Allow drawing over other apps to use the screen recorder", Toast.LENGTH_LONG);
            // The package URI opens the settings entry for this app only. Nothing waits for the
            // result, so after granting, the user has to open the recorder entry again.
            startActivity(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName())));
        }
        finish();
    }
}
