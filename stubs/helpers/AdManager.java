// Stand-in for the ad network's interstitial manager that the settings screen shows before it quits.
// No ad is loaded or shown: a request to show one reports the ad as closed at once, so the quit flow
// goes on.
package helpers;

import android.app.Activity;

public class AdManager {
    public AdManager(Activity activity) {
    }

    public void showAd(AdCloseListener listener) {
        listener.onAdClosed();
    }

    public interface AdCloseListener {
        void onAdClosed();
    }
}
