/*
 * Activity with no layout that opens the system capture-consent screen as soon as it is created.
 * In onActivityResult it either forwards the granted result to RecorderService as an ACTION_START
 * intent or shows a denial toast, and then it finishes.
 */
package com.valtetro.controlcenterios.screenrecording.activity;

import android.app.Activity;
import android.content.Intent;
import android.media.projection.MediaProjectionManager;
import android.os.Bundle;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.valtetro.controlcenterios.screenrecording.service.RecorderService;

import utils.ToastHelper;

/**
 * Asks for screen-capture consent (no UI of its own) and, once given, starts RecorderService
 * with it.
 */
public class ScreenRecordRequestActivity extends Activity {
    private static final int REQUEST_CAPTURE = 200;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MediaProjectionManager projectionManager = (MediaProjectionManager) getSystemService(MEDIA_PROJECTION_SERVICE);
        startActivityForResult(projectionManager.createScreenCaptureIntent(), REQUEST_CAPTURE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the consent request started here is handled.
        if (requestCode != REQUEST_CAPTURE) return;
        if (resultCode == Activity.RESULT_OK && data != null) {
            Intent intent = new Intent(this, RecorderService.class);
            intent.setAction(RecorderService.ACTION_START);
            intent.putExtra(RecorderService.EXTRA_RESULT_CODE, resultCode);
            intent.putExtra(RecorderService.EXTRA_RESULT_DATA, data);
            // The service is started as a foreground service, and RecorderService calls
            // startForeground first in startRecording, as Android 8 and later require within a
            // short time.
            ContextCompat.startForegroundService(this, intent);
        } else {
            ToastHelper.show(this, "Permission Denied", Toast.LENGTH_SHORT);
        }
        // The activity finishes whether consent was given or refused, so it never stays on screen.
        finish();
    }
}
