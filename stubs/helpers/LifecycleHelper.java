// Stand-in for the ad SDK's activity lifecycle hooks (banner/interstitial pause, resume, destroy).
// There is no ad to pause, resume or release, so each hook does nothing.
package helpers;

import android.app.Activity;

public class LifecycleHelper {
    public static void destroy(Activity activity) {
    }

    public static void pause(Activity activity) {
    }

    public static void resume(Activity activity) {
    }

    public static void start() {
    }
}
