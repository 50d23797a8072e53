/*
 * Opens the system airplane-mode settings screen and reads whether airplane mode is on. The
 * settings intent carries FLAG_ACTIVITY_NEW_TASK so it can start from a non-activity context. A
 * short toast is shown when no activity handles the action.
 */
package app.controlcenter.device;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.widget.Toast;

import utils.ToastHelper;

public class AirplaneModeController {
    private Context context;

    public AirplaneModeController(Context context) {
        this.context = context;
    }

    public void openAirplaneSettings() {
        try {
            Intent iWirelessSettings = new Intent(Settings.ACTION_AIRPLANE_MODE_SETTINGS);
            iWirelessSettings.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(iWirelessSettings);
        } catch (ActivityNotFoundException e) {
            ToastHelper.show(context, "This device is not supported!", Toast.LENGTH_SHORT);
        }
    }

    public boolean isAirplaneModeOn() {
        // A missing value defaults to 0 and counts as off; any nonzero value counts as on.
        return Settings.System.getInt(context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
    }
}
