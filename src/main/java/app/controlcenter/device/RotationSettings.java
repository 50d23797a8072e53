/*
 * Reads and writes the system auto-rotate setting, where 1 lets the accelerometer rotate the
 * screen and 0 locks it.
 */
package app.controlcenter.device;

import android.content.Context;
import android.provider.Settings;

public class RotationSettings {
    private Context context;

    public RotationSettings(Context context) {
        this.context = context;
    }

    public int getAutoRotation() {
        int autoRotate;
        try {
            autoRotate = Settings.System.getInt(context.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION);
        } catch (Settings.SettingNotFoundException e) {
            // A device without the setting reports 0, the same as locked.
            autoRotate = 0;
            e.printStackTrace();
        }
        return autoRotate;
    }

    public void setAutoRotation(int autoRotate) {
        // Writing system settings needs the write-settings permission.
        Settings.System.putInt(context.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, autoRotate);
    }
}
