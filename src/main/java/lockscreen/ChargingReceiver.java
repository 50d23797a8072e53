/*
 * Opens the charging lock screen from any broadcast it receives. Premium users are skipped at
 * once. Otherwise, if the lock-screen setting is on, the device is plugged in, and a specific
 * other package is not installed, it posts a LaunchLockScreenRunnable to run after 200 ms. A
 * shared, lazily created instance is available through getInstance.
 */
package lockscreen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.BatteryManager;
import android.os.Handler;
import android.preference.PreferenceManager;

import app.controlcenter.AppPreferences;
import utils.PermissionHelper;

public class ChargingReceiver extends BroadcastReceiver {

    public static ChargingReceiver instance;

    public static ChargingReceiver getInstance() {
        if (instance == null) {
            instance = new ChargingReceiver();
        }
        return instance;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();

        if (AppPreferences.isPremium(context)) {
            return;
        }

        boolean hasAssistiveTouchApp = PermissionHelper.isAppInstalled(context, "com.att.assistivetouch2");
        if (AppPreferences.isLockScreenEnabled(context) && isCharging(context) && !hasAssistiveTouchApp) {
            // The new Handler uses the looper of the thread running onReceive.
            new Handler().postDelayed(new LaunchLockScreenRunnable(this, context), 200);
        }
    }

    public static boolean isCharging(Context context) {
        // A null receiver returns the last sticky ACTION_BATTERY_CHANGED intent without
        // registering anything. A plugged value of -1 (missing extra) or 0 (on battery) returns
        // false.
        Intent intent = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        int plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
        return plugged == BatteryManager.BATTERY_PLUGGED_AC || plugged == BatteryManager.BATTERY_PLUGGED_USB || plugged == BatteryManager.BATTERY_PLUGGED_WIRELESS;
    }

}
