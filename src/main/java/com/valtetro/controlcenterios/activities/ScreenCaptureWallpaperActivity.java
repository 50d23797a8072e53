/*
 * Only obtains screen-capture consent and stores it in WallpaperCapture. If consent is already
 * stored, it finishes at once without prompting. Otherwise it shows the system prompt, and after a
 * grant it starts a WallpaperCapture screenshot only when the launch intent asked for one.
 */
package com.valtetro.controlcenterios.activities;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import app.controlcenter.device.WallpaperCapture;
import utils.ToastHelper;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class ScreenCaptureWallpaperActivity extends Activity {
    private MediaProjectionManager projectionManager;
    /**
     * Read from a boolean intent extra keyed by the class name; false when the extra is missing.
     */
    private boolean captureOnStart = false;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != 100) return;
        Log.e("TEST", "onActivityResult " + resultCode + " " + (data != null));
        // Any result other than RESULT_OK counts as denial and only shows a toast before closing.
        if (resultCode != Activity.RESULT_OK) {
            ToastHelper.show(this, "Permission Denied", Toast.LENGTH_SHORT);

            finish();
        } else {

            WallpaperCapture.getInstance(this).setData(resultCode, data);
            // The consent is stored first, so startScreenshot can use it.
            if (captureOnStart)
                WallpaperCapture.getInstance(this).startScreenshot();

            finish();
            Log.e("TEST", "onActivityResult " + resultCode + " " + (data != null));
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent() != null) {
            captureOnStart = getIntent().getBooleanExtra("ScreenCaptureWallpaperActivity", false);
        }
        // Stored consent makes the prompt unnecessary, so the activity closes before the
        // projection manager is even fetched.
        if (WallpaperCapture.getInstance(this).getData() != null) {
            finish();
            return;
        }
        projectionManager = (MediaProjectionManager) getSystemService(MEDIA_PROJECTION_SERVICE);
        startActivityForResult(projectionManager.createScreenCaptureIntent(), 100);

    }
}
