/*
 * Lets callers request a torch state and read back the recorded state.
 */
package app.controlcenter.device;

public interface TorchController {

    public void setTorchOn(boolean enabled);

    public boolean isTorchOn();
}
