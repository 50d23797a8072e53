/*
 * A started, unbound service whose lifetime decides whether ChargingReceiver hears power-connected
 * events. It registers the receiver in onCreate and unregisters it in onDestroy.
 */
package lockscreen;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

/**
 * Keeps ChargingReceiver registered while it runs: power-connected reaches only a receiver
 * registered at run time, so the charging screen can open only while this service lives.
 */
public class KeepAliveService extends Service {

    @Override
    public void onCreate() {
        super.onCreate();
        registerReceiver(ChargingReceiver.getInstance(), new IntentFilter(Intent.ACTION_POWER_CONNECTED));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // If the system kills the process, a sticky service is recreated, and onCreate registers
        // the receiver again.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        try {
            // Relies on getInstance returning the object registered in onCreate. Unregistering an
            // object that is not registered throws IllegalArgumentException.
            unregisterReceiver(ChargingReceiver.getInstance());
        } catch (IllegalArgumentException e) {
            // Already unregistered.
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
