/*
 * Controls the torch through the camera2 CameraManager, always using the first camera id the
 * manager lists. setTorchOn records the requested state at once, then starts an AsyncTask whose
 * background step only logs. The actual setTorchMode call runs in onPostExecute, on the main
 * thread. isTorchOn returns the recorded flag, so it reports the last request even when
 * setTorchMode failed and its exception was only printed.
 */
package app.controlcenter.device;

import android.annotation.TargetApi;
import android.content.Context;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraManager;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

/**
 * setTorchMode needs API level 23, and this annotation only silences lint, so this class must be
 * chosen only on devices at that level or above.
 */
@TargetApi(Build.VERSION_CODES.M)
public class Camera2TorchController implements TorchController {
    private Context context;
    private CameraManager cameraManager;
    private boolean torchOn = false;

    public Camera2TorchController(Context context) {
        this.context = context;

        cameraManager = (CameraManager) this.context.getSystemService(Context.CAMERA_SERVICE);
    }

    @Override
    public boolean isTorchOn() {
        return torchOn;
    }

    public void setTorchState(boolean enabled) {
        this.torchOn = enabled;
    }

    public void turnOn() {
        try {
            // Whichever camera comes first in the id list is used. CameraAccessException and
            // IllegalArgumentException are printed and otherwise ignored.
            String cameraId = cameraManager.getCameraIdList()[0];
            cameraManager.setTorchMode(cameraId, true);
        } catch (CameraAccessException | IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setTorchOn(boolean enabled) {

        if (enabled) {
            setTorchState(true);
            new TurnOnTask().execute();
        } else {
            setTorchState(false);
            new TurnOffTask().execute();
        }
    }

    public void turnOff() {
        try {
            String cameraId = cameraManager.getCameraIdList()[0];
            cameraManager.setTorchMode(cameraId, false);
        } catch (CameraAccessException | IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    private class TurnOnTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Void... params) {
            Log.d("TEST", "Task ON Flashlight");

            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);

            // doInBackground always returns true, so this always switches the torch on.
            if (result) {
                turnOn();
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

            turnOff();
        }
    }
}
