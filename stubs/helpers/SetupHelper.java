// Stand-in for the ad SDK's setup on the settings screen (consent and ad preloading). Nothing is
// set up and no ad is requested.
package helpers;

import android.app.Activity;

public class SetupHelper {
    public static void setup(Activity activity) {
    }

    public static void start(Activity activity, int step) {
    }
}
