/*
 * Stand-in for the ad network's facade used by the app's screens (banner and interstitial set-up,
 * showing an interstitial, the purchase that removes ads). It shows no ad and grants nothing:
 * applyPremium leaves the user free. isInitialized answers true so no ad overlay is asked for.
 */
package utils;

import android.app.Activity;

public class ActivityInitializer {

    public static void initialize(Activity activity) {
    }

    public static void bind(Activity activity) {
    }

    public static boolean isInitialized() {
        return true;
    }

    public static void resume(Activity activity) {
    }

    public static void showInterstitial() {
    }

    public static void applyPremium(Activity activity) {
    }

    public static void init() {
    }

    public static void onScreenOpened() {
    }

    public static void prepareForFreeUser(Activity activity) {
    }
}
