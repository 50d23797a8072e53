/*
 * Runs the action stored under "action_long_click" when the floating bar is long-pressed; the view
 * is marked long-pressed only when an action is set, just before it runs.
 */
package com.valtetro.controlcenterios.service;

import android.util.Log;

import app.controlcenter.AppPreferences;
import app.ui.DraggableFloatView;

class LongPressHandler implements DraggableFloatView.OnLongPressListener {

	final ControlCenterService service;

	LongPressHandler(ControlCenterService service) {
		this.service = service;
	}

	@Override
	public void onLongPress(DraggableFloatView view) {
		Log.d("TEST", "Long Press");

		// 1029 means no action is set for a long press
		int actionIndex = AppPreferences.getInstance(service).getInt("action_long_click", 1029);
		if (actionIndex == 1029) {
			return;
		}

		view.setIsLongPressed(true);

		service.dispatchAction(actionIndex);
	}
}
