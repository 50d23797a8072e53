/*
 * Controls the flash through the old android.hardware.Camera API. Turning on opens the default
 * camera, starts a preview and sets torch flash mode. Turning off sets flash mode off and releases
 * the camera. setTorchOn records the request first, then runs an AsyncTask: the camera is opened
 * in the background and the flash mode is changed in onPostExecute on the main thread. The camera
 * and its parameters are kept between calls, and openCamera refuses while one is held, so at most
 * one camera is open at a time.
 */
package app.controlcenter.device;

import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import java.io.IOException;

public class LegacyTorchController implements TorchController {
    private Camera camera;
    private Camera.Parameters parameters;
    private boolean torchOn = false;

    /**
     * Returns true only after it opened the camera and started the preview. If a camera is already
     * held, it returns false without touching it, so a repeated on-request does not reapply torch
     * mode. On failure it releases the camera and returns false.
     */
    private boolean openCamera() {

        if (camera != null) {

            return false;
        }

        try {
            camera = Camera.open();
            parameters = camera.getParameters();

            try {

                if (Build.MODEL.contains("Nexus")) {

                    // Nexus devices get a dummy preview texture before the preview starts.
                    camera.setPreviewTexture(new SurfaceTexture(0));
                }

                camera.startPreview();

                return true;
            } catch (IOException ioe) {
                ioe.printStackTrace();
                releaseCamera();

                return false;
            }
        } catch (RuntimeException re) {
            releaseCamera();
            return false;
        }
    }

    @Override
    public void setTorchOn(boolean enabled) {

        // The flag changes at once, before the task runs, so isTorchOn reports the request, not
        // the hardware result, until a failure releases the camera and clears it.
        if (enabled) {
            setTorchState(true);
            new TurnOnTask().execute();
        } else {
            setTorchState(false);
            new TurnOffTask().execute();
        }
    }

    @Override
    public boolean isTorchOn() {
        return torchOn;
    }

    public void turnOffFlash() {

        // Nothing to do when no camera is held, for example an off-request after a failed open.
        if (camera == null || parameters == null) {
            return;
        }

        try {
            parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
            camera.setParameters(parameters);
            // Releasing after switching off nulls the camera, which lets the next on-request open
            // it again.
            releaseCamera();
        } catch (RuntimeException re) {
            releaseCamera();
        }
    }

    public void turnOnFlash() {

        // Reached only after openCamera succeeded; the camera stays held in torch mode until an
        // off-request.
        if (camera == null || parameters == null) {
            return;
        }

        try {
            parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
            camera.setParameters(parameters);
        } catch (RuntimeException re) {
            releaseCamera();
        }
    }

    /**
     * Nulls the camera so openCamera can run again. parameters is left set, but it is read only
     * while a camera is held.
     */
    public void releaseCamera() {

        if (camera != null) {
            try {
                camera.stopPreview();
                // The flag is cleared only when stopPreview returns normally. The release and the
                // nulling happen in finally either way.
                setTorchState(false);
            } catch (Exception e) {
            } finally {
                camera.release();
                camera = null;
            }
        }
    }

    public void setTorchState(boolean torchOn) {
        this.torchOn = torchOn;
    }

    private class TurnOnTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Void... params) {
            Log.d("TEST", "Task ON Flashlight");

            // Opening the camera runs off the main thread, and its result decides whether
            // onPostExecute switches the flash on.
            return openCamera();
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);

            if (result) {
                turnOnFlash();
            }
        }
    }

    private class TurnOffTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            Log.d("TEST", "Task OFF Flashlight");

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            turnOffFlash();
        }
    }
}
