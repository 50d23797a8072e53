/*
 * Turns the default Bluetooth adapter on or off, reports its state as 1 or 0, and opens the
 * Bluetooth settings screen. The adapter is fetched when the object is made, and fetched again
 * before a toggle if it was null. Without an adapter, the calls throw NullPointerException, which
 * is caught: toggling then does nothing and the state reads 0.
 */
package app.controlcenter.device;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

public class BluetoothController {
    private Context context;
    private BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

    public BluetoothController(Context context) {
        this.context = context;
    }

    public void setBluetoothEnabled(int enabled) {

        if (bluetoothAdapter == null) {
            bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        }

        // Only 0 disables; any other value, such as 1 or -1, enables.
        if (enabled == 0) {

            try {
                bluetoothAdapter.disable();
            } catch (NullPointerException npe) {
                npe.printStackTrace();
            }
        } else {
            try {
                bluetoothAdapter.enable();
            } catch (NullPointerException npe) {
                npe.printStackTrace();
            }
        }
    }

    public int isBluetoothEnabled() {

        try {

            return bluetoothAdapter.isEnabled() ? 1 : 0;
        } catch (NullPointerException npe) {

            return 0;
        }
    }

    public void openBluetoothSettings() {
        Intent iBluetoothSettings = new Intent(Settings.ACTION_BLUETOOTH_SETTINGS);
        iBluetoothSettings.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(iBluetoothSettings);
    }
}
