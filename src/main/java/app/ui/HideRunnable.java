/*
 * Runnable bound to one float view that writes visibleAlpha into the window parameters and pushes
 * them to the window manager.
 */
package app.ui;

import android.util.Log;

/**
 * Posted by scheduleAutoHide: puts the window back to its resting opacity (visibleAlpha).
 */
class HideRunnable implements Runnable {

    private final DraggableFloatView view;

    HideRunnable(DraggableFloatView view) {
        this.view = view;
    }

    @Override
    public void run() {
        try {
            Log.d("TEST", "Set hide");
            view.layoutParams.alpha = view.visibleAlpha;
            // Changing layoutParams alone leaves the window as it is, and updateViewLayout applies
            // the change. Any failure, such as a view no longer attached, is only printed.
            view.windowManager.updateViewLayout(view, view.layoutParams);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
