/*
 * Stand-in for the ad SDK's progress ticker on the ad splash screen: one step per tick up to 100,
 * then the splash screen closes.
 */
package generator.lib;

import com.client.adx.service.activity.SplashAdActivity;

public class ProgressRunnable implements Runnable {

    private static final long TICK_MILLIS = 30;

    private final SplashAdActivity activity;

    public ProgressRunnable(SplashAdActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        SplashAdActivity.getProgressBar(activity).setProgress(SplashAdActivity.getAndIncrementProgress(activity));
        if (SplashAdActivity.getProgress(activity) <= 100) {
            SplashAdActivity.getProgressHandler(activity).postDelayed(SplashAdActivity.getProgressRunnable(activity), TICK_MILLIS);
        } else {
            activity.finish();
        }
    }
}
