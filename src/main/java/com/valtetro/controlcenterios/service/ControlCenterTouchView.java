/*
 * Swipe listener for the floating bar: every touch event goes to the panel before
 * SwipeTouchListener handles it, and each touch-down may vibrate for 30 ms and refreshes the
 * panel's data, or requests the permission PermissionHelper checks.
 */
package com.valtetro.controlcenterios.service;

import android.content.Context;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.valtetro.controlcenterios.model.SwipeTouchListener;

import utils.PermissionHelper;

class ControlCenterTouchView extends SwipeTouchListener {

	final ControlCenterService service;

	ControlCenterTouchView(ControlCenterService service, Context context) {
		super(context);

		this.service = service;
	}

	@Override
	public void onTouchDown() {
		super.onTouchDown();

		if (service.vibrationEnabled) {
			service.vibrator.vibrate(30);
		}

		Log.d("ControlCenterView", "onTouchDown");

		if (service.controlCenterView != null) {
			if (PermissionHelper.hasPermission(service)) {
				service.controlCenterView.refreshData(true);
			}else{
				PermissionHelper.requestPermission(service);
			}
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		service.controlCenterView.onTouchEvent(event);
		// The value returned to the view comes only from SwipeTouchListener.onTouch.
		return super.onTouch(v, event);
	}

}
