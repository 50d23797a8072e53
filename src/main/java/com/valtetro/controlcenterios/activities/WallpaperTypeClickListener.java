/*
 * Handles a choice from the wallpaper-type dialog by its position. Positions 0 and 3 store that
 * number as "wallpaper_type". Position 1 stores 1 only when storage read permission is held.
 * Position 2 opens ChangeBackgroundActivity without storing a type. Position 4 stores 4 and
 * launches WallpaperCapture's capture activity. Any other position returns without dismissing the
 * dialog.
 */
package com.valtetro.controlcenterios.activities;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;

import app.controlcenter.AppPreferences;
import app.controlcenter.device.WallpaperCapture;

import utils.PermissionHelper;

class WallpaperTypeClickListener implements DialogInterface.OnClickListener {
    final MainActivity activity;

    WallpaperTypeClickListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public void onClick(DialogInterface dialogInterface, int which) {
        // The nested checks rule values out in order, so each branch below runs only for the first
        // value it did not exclude.
        if (which != 0) {
            if (which != 1) {
                if (which != 2) {
                    if (which != 3) {
                        if (which != 4) {
                            return;
                        }
                        dialogInterface.dismiss();
                        // The type is stored before the capture activity starts.
                        AppPreferences.getInstance(this.activity).setInt("wallpaper_type", 4);
                        WallpaperCapture.getInstance(this.activity).launchCaptureActivity(this.activity);
                        return;
                    }
                    dialogInterface.dismiss();
                    AppPreferences.getInstance(this.activity).setInt("wallpaper_type", 3);
                    return;
                }
                dialogInterface.dismiss();
                this.activity.startActivity(new Intent(this.activity, ChangeBackgroundActivity.class));
                return;
            }
            dialogInterface.dismiss();
            // On API 27 and above, a missing permission only triggers a request, and this click
            // stores no type.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
                if (PermissionHelper.hasPermission(this.activity, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    AppPreferences.getInstance(this.activity).setInt("wallpaper_type", 1);
                } else {
                    PermissionHelper.requestPermission(this.activity, Manifest.permission.READ_EXTERNAL_STORAGE);
                }
            } else {
                AppPreferences.getInstance(this.activity).setInt("wallpaper_type", 1);
            }
        } else {
            dialogInterface.dismiss();
            AppPreferences.getInstance(this.activity).setInt("wallpaper_type", 0);
        }
    }
}
