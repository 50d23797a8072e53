/*
 * MediaProjection callback that calls the service's stopRecording when the projection stops.
 * releaseRecorder unregisters it before stopping the projection itself, so the service's own stop
 * does not call back into it.
 */
package com.valtetro.controlcenterios.screenrecording.service;

import android.media.projection.MediaProjection;

/**
 * The system ended the projection (the user revoked it from the status bar, or another app took
 * the screen): the recording is finished like a stop.
 */
class ProjectionStopCallback extends MediaProjection.Callback {

    private final RecorderService service;

    ProjectionStopCallback(RecorderService service) {
        this.service = service;
    }

    @Override
    public void onStop() {
        service.stopRecording();
    }
}
