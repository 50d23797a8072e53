/*
 * Stand-in for the ad SDK's receiver on the ad splash screen: when the ad has loaded or failed to
 * load, the splash screen closes.
 */
package generator.lib;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.client.adx.service.activity.SplashAdActivity;

public class FinishReceiver extends BroadcastReceiver {

    private final SplashAdActivity activity;

    public FinishReceiver(SplashAdActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        activity.finish();
    }
}
