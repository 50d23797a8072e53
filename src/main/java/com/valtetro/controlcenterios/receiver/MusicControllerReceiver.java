/*
 * Handles music broadcasts by copying the track name and artist from the intent extras into the
 * service's PlayerState. It refreshes the control-centre view when that view is shown. Each value
 * is read under a primary key, then an alternative key, then a default. On releases before
 * Lollipop it also posts a DelayedUpdateRunnable. Exceptions are printed and swallowed, so a
 * malformed broadcast can leave the model partly updated.
 */
package com.valtetro.controlcenterios.receiver;

import app.controlcenter.AppPreferences;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.valtetro.controlcenterios.service.ControlCenterService;

public class MusicControllerReceiver extends BroadcastReceiver {

    /**
     * Package-private so DelayedUpdateRunnable can reach the service through the receiver.
     */
    ControlCenterService service;

    public MusicControllerReceiver(ControlCenterService service) {
        this.service = service;
    }


    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null) {
            Log.d("TEST", "MusicControllerReceiver onReceive :" + intent.getAction());
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                try {
                    String artist = bundle.getString("artist");
                    String title = bundle.getString("track");
                    Log.d("TEST", title + " " + artist);

                    if (TextUtils.isEmpty(title)) {
                        title = bundle.getString("TRACK_NAME");
                    }
                    if (TextUtils.isEmpty(artist)) {
                        artist = bundle.getString("ARTIST_NAME");
                    }

                    // The saved music app name, or UNKNOWN if none is saved, replaces a missing
                    // title only while the model has no artist recorded.
                    if (TextUtils.isEmpty(title) && (service.getModel().getArtist() == null || service.getModel().getArtist() == "")) {
                        title = AppPreferences.getInstance(context).getString("music_app_name", "");
                        if (title == null || title.equals("")) {
                            title = "UNKNOWN";
                        }
                    }

                    // An empty title here keeps the model's earlier value, whereas an empty artist
                    // becomes Unknown, so the write that follows always stores text.
                    if (!TextUtils.isEmpty(title))
                        service.getModel().setArtist(title);
                    if (TextUtils.isEmpty(artist))
                        artist = "Unknown";

                    service.getModel().setTitle(artist);
                    if (service.getControlCenterView() != null && service.getControlCenterView().isShown())
                        service.getControlCenterView().loadMediaTitleAsync();
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
                        new Handler().postDelayed(new DelayedUpdateRunnable(this), 200);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }
    }
}
