/*
 * When the floating bar reports an accepted move, runs the action stored under "action_up"; its
 * default 1026 makes dispatchAction call showControlCenter.
 */
package com.valtetro.controlcenterios.service;

import android.util.Log;
import android.view.MotionEvent;

import app.controlcenter.AppPreferences;
import app.ui.DraggableFloatView;

class MoveAcceptedHandler implements DraggableFloatView.OnMoveAcceptedListener {

	final ControlCenterService service;

	MoveAcceptedHandler(ControlCenterService service) {
		this.service = service;
	}

	@Override
	public void onMoveAccepted(MotionEvent upEvent) {
		Log.d(ControlCenterService.TAG, "onMoveAccepted");

		service.dispatchAction(AppPreferences.getInstance(service).getInt("action_up", 1026));
	}
}
