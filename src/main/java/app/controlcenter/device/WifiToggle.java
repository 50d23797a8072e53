/*
 * Reports and flips the Wi-Fi radio state through WifiManager and opens the system Wi-Fi settings
 * screen.
 */
package app.controlcenter.device;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;

public class WifiToggle {

    private Context context;
    private WifiManager wifiManager;

    public WifiToggle(Context context) {
        this.context = context;
        wifiManager = (WifiManager) this.context.getSystemService(Context.WIFI_SERVICE);
    }

    public void openWifiSettings() {
        Intent intent = new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS);
        // NEW_TASK lets the settings screen start from a context that is not an activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public int isWifiEnabled() {
        // Returns 1 for enabled and 0 for disabled.
        return wifiManager.isWifiEnabled() ? 1 : 0;
    }

    public void toggleWifi() {
        if (wifiManager.isWifiEnabled()) {
            wifiManager.setWifiEnabled(false);
        } else {
            wifiManager.setWifiEnabled(true);
        }
    }

}
