/*
 * Chooses a torch backend once, when constructed: camera2 when DisplayUtils reports torch-mode
 * support, the old Camera API otherwise. Every get and set call is forwarded to that backend.
 */
package app.controlcenter.device;

import android.content.Context;

import utils.DisplayUtils;

public class TorchManager {
    private TorchController torchController;

    public TorchManager(Context context) {

        if (DisplayUtils.isTorchModeSupported()) {
            torchController = new Camera2TorchController(context);
        } else {
            torchController = new LegacyTorchController();
        }
    }

    public boolean isTorchOn() {
        return torchController.isTorchOn();
    }

    public void setTorchOn(boolean enabled) {
        torchController.setTorchOn(enabled);
    }
}
