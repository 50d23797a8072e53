/*
 * Stand-in for the ad network's interstitial ad. It never loads an ad: loadAd reports
 * failed-to-load to the listener, isLoaded stays false and show does nothing.
 */
package generator;

import android.app.Activity;

import generator.lib.InterstitialAdListener;

public class InterstitialLoader {

    /** The ad network's "no fill" error code. */
    public static final int ERROR_CODE_NO_FILL = 3;

    private String adUnitId;
    private InterstitialAdListener adListener;

    public InterstitialLoader(Activity activity) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(InterstitialAdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequestFactory.AdRequest request) {
        if (adListener != null) {
            adListener.onAdFailedToLoad(ERROR_CODE_NO_FILL);
        }
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }
}
