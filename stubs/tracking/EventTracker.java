/*
 * Stand-in for the analytics event tracker (app opened, app shared). It sends nothing.
 */
package tracking;

import android.app.Activity;

public class EventTracker {

    public static void track(Activity activity) {
    }

    public static void trackShare(Activity activity) {
    }
}
