/*
 * Maps taps on the floating bar to actions: a single tap runs the code stored under "action_down",
 * a double tap the one under "action_left", both through ControlCenterService.dispatchAction.
 * Without premium a tap does nothing unless its "is_one_click" or "is_double_click" flag is set.
 */
package com.valtetro.controlcenterios.service;

import android.util.Log;

import app.controlcenter.AppPreferences;
import app.ui.DraggableFloatView;

import com.valtetro.controlcenterios.model.DoubleClickListener;

class ControlCenterClickHandler extends DoubleClickListener {

	final ControlCenterService service;

	ControlCenterClickHandler(ControlCenterService service) {
		this.service = service;
	}

	@Override
	public void onSingleClick(DraggableFloatView view) {
		Log.d("TEST", "Click Click");

		if (!AppPreferences.isPremium(service) && !AppPreferences.getInstance(service).getBoolean("is_one_click", false)) {
			return;
		}

		// The default 1029 matches no case in dispatchAction, so nothing runs.
		service.dispatchAction(AppPreferences.getInstance(service).getInt("action_down", 1029));
	}

	@Override
	public void onDoubleClick(DraggableFloatView view) {
		Log.d("TEST", "Double Click");

		if (!AppPreferences.isPremium(service) && !AppPreferences.getInstance(service).getBoolean("is_double_click", false)) {
			return;
		}

		service.dispatchAction(AppPreferences.getInstance(service).getInt("action_left", 1029));
	}
}
