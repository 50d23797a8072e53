/*
 * One-second tick that increments the service's elapsed counter, shows it formatted in the status
 * text, and reposts the service's timerTask even when the update throws.
 */
package com.valtetro.controlcenterios.screenrecording.view;

class ElapsedTimeTask implements Runnable {

    private final RecordingFloatingTouchService service;

    ElapsedTimeTask(RecordingFloatingTouchService service) {
        this.service = service;
    }

    @Override
    public void run() {
        try {
            service.statusText.setText(service.formatElapsed(++service.elapsedSeconds));
        } finally {
            service.handler.postDelayed(service.timerTask,1000);
        }
    }
}
