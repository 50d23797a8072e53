/*
 * Starts ControlCenterService from any broadcast it receives, if "is_enable" is set and both the
 * overlay and PermissionHelper checks pass; onStartCommand treats the startforeground action as a
 * full start.
 */
package com.valtetro.controlcenterios.service;

import app.controlcenter.AppPreferences;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.core.content.ContextCompat;

import com.valtetro.controlcenterios.activities.MainActivity;

import utils.DisplayUtils;
import utils.PermissionHelper;

public class AutoStart extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {

		// An absent value reads as true.
		boolean isEnable = AppPreferences.getInstance(context).getBoolean("is_enable", true);
		if (isEnable) {
            if (MainActivity.hasOverlayPermission(context)){
                if (PermissionHelper.hasPermission(context)) {
                    Intent myIntent = new Intent(context, ControlCenterService.class);
                    myIntent.setAction("com.valtetro.controlcenterios.action.startforeground");
                    // From Oreo a background start must use startForegroundService, and the
                    // service then calls startForeground on its full-start path.
                    if (DisplayUtils.isAtLeastOreo()) {
                        ContextCompat.startForegroundService(context, myIntent);
                    } else {
                        context.startService(myIntent);

                    }
                }
            }
		}
	}

}
