/*
 * Stand-in for the ad SDK's background ad-fetch scheduler. It schedules nothing, so handler and
 * fetchTask stay null.
 */
package generator.lib;

import android.content.Context;
import android.os.Handler;

public class AdScheduler {

    private static AdScheduler instance;

    public Handler handler;
    public Runnable fetchTask;

    public static AdScheduler getInstance(Context context) {
        if (instance == null) {
            instance = new AdScheduler();
        }
        return instance;
    }

    public void schedule() {
    }
}
