/*
 * Stand-in for the ad SDK's interstitial manager state: whether interstitials are on, whether one
 * was shown, the activity it belongs to and the loader.
 */
package generator;

import android.app.Activity;

public class InterstitialAdHolder {
    public boolean enabled;
    public boolean shown;
    public Activity activity;
    public InterstitialLoader interstitial;
}
