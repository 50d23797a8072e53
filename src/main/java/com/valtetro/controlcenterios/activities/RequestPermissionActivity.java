/*
 * Requests the one runtime permission named by the "permission_extra" extra, records what a grant
 * means for storage or wallpaper, and hands off to NotificationShowIconActivity whenever it
 * finishes.
 */
package com.valtetro.controlcenterios.activities;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import app.controlcenter.AppPreferences;
import utils.DisplayUtils;
import utils.ToastHelper;

public class RequestPermissionActivity extends Activity {
    /**
     * Every finish, including both result branches, starts NotificationShowIconActivity, which
     * sends the service start action with the icon shown.
     */
    @Override
    public void finish() {
        super.finish();
        startActivity(new Intent(this, NotificationShowIconActivity.class));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = this.getIntent();
        if (intent != null) {
            String permission = intent.getStringExtra("permission_extra");
            if (permission != null && !permission.isEmpty()) {
                // Code 15 is matched in onRequestPermissionsResult; a missing or empty extra
                // requests nothing.
                ActivityCompat.requestPermissions(this,
                        new String[]{permission},
                        15);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 15: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Write access prepares storage through DisplayUtils; read access sets
                    // "wallpaper_type" to 1.
                    if (permissions[0].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        DisplayUtils.prepareStorage(this);
                    } else if (permissions[0].equals(Manifest.permission.READ_EXTERNAL_STORAGE)){
                        AppPreferences.getInstance(this).setInt("wallpaper_type", 1);
                    }
                } else {
                    ToastHelper.showToast(this, "Permission request was denied", Toast.LENGTH_SHORT);
                }

                this.finish();
                break;
            }
            default:
                // Other codes also finish, so the hand-off still happens.
                this.finish();
        }
    }
}
