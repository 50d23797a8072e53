/*
 * One-shot layout listener for the battery level text: on the first global layout it unregisters
 * itself, then reads the text's position on screen and the display height.
 */
package lockscreen;

import android.util.DisplayMetrics;
import android.view.ViewTreeObserver;

class ScreenSizeListener implements ViewTreeObserver.OnGlobalLayoutListener
{
    final LockScreenActivity activity;
    
    ScreenSizeListener(final LockScreenActivity activity) {
        super();
        this.activity = activity;
    }
    
    @Override
    public void onGlobalLayout() {
        // Removing itself first keeps later layout passes from calling it again.
        this.activity.levelText.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        final int[] location = new int[2];
        // Screen coordinates are only meaningful after layout, which is why this runs in a layout
        // callback.
        this.activity.levelText.getLocationOnScreen(location);
        final int x = location[0];
        final int y = location[1];
        final DisplayMetrics displayMetrics = new DisplayMetrics();
        this.activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        final int screenHeight = displayMetrics.heightPixels;
    }
}
