/*
 * Runs after a music broadcast. It copies the service's current isMusicActive result into the
 * model's playing flag, then reloads play state in the control-centre view only if that view
 * exists and is shown.
 */
package com.valtetro.controlcenterios.receiver;

class DelayedUpdateRunnable implements Runnable {

    final MusicControllerReceiver receiver;


    DelayedUpdateRunnable(MusicControllerReceiver musicControllerReceiver) {
        this.receiver = musicControllerReceiver;
    }

    @Override
    public void run() {
        receiver.service.getModel().setPlaying(
                receiver.service.isMusicActive());
        if (receiver.service.getControlCenterView() != null && receiver.service.getControlCenterView().isShown()) {
            receiver.service.getControlCenterView().loadPlayStateAsync();
        }
    }
}
