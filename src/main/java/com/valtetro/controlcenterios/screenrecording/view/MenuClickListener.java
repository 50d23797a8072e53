/*
 * Routes the floating menu's two actions back to the service: quit stops the service and shows a
 * toast, while record opens the record request activity when the state is STOPPED and otherwise,
 * including while paused, asks the recorder service to stop.
 */
package com.valtetro.controlcenterios.screenrecording.view;

import android.widget.Toast;

import recording.RecordingState;
import utils.ToastHelper;

class MenuClickListener implements FloatingMenuView.MenuItemListener {

    private final RecordingFloatingTouchService service;

    MenuClickListener(RecordingFloatingTouchService service) {
        this.service = service;
    }

    @Override
    public void onQuitClicked(FloatingMenuView overlay) {
        service.stopSelf();
        ToastHelper.show(service, "Quit Screen Recorder", Toast.LENGTH_SHORT);
    }

    @Override
    public void onRecordClicked(FloatingMenuView overlay) {
        if (service.recordingState == RecordingState.STOPPED) {
            service.openRecordRequest();
        } else {
            service.sendStopRecording();
        }
    }
}
