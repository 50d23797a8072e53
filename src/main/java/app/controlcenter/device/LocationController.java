/*
 * Opens the system location-source settings screen as a new task. It also reports whether the GPS
 * provider is enabled, as 1 or 0, through the LocationManager fetched when the object is made.
 */
package app.controlcenter.device;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;

public class LocationController {
    private Context context;
    private LocationManager locationManager;

    public LocationController(Context context) {
        this.context = context;

        locationManager = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void openLocationSettings() {
        Intent iLocationSettings = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        iLocationSettings.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(iLocationSettings);
    }

    public int isGpsEnabled() {
        return (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) ? 1 : 0);
    }
}
