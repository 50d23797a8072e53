/*
 * Keeps the list of floating views, attaches each to the window manager and applies a shared
 * visibility mode to all of them. The first view added becomes the primary view and also causes a
 * SystemUiWatcher window to be attached. That watcher calls onVisibilityChanged when system UI
 * visibility or layout changes. Each callback lays out the primary view again for full screen or
 * not, and in mode 3 may also hide views.
 */
package app.ui;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.Iterator;

public class OverlayManager implements VisibilityListener {

    private final Context context;
    private final WindowManager windowManager;
    private final SystemUiWatcher systemUiWatcher;
    private DraggableFloatView primaryView;
    private int mode;
    private final ArrayList<DraggableFloatView> views;

    public OverlayManager(Context context, final ControlCenterListener controlCenterListener) {
        // Starts in mode 1, in which views are shown.
        this.mode = 1;
        this.views = new ArrayList<>();
        this.context = context;
        this.windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        this.systemUiWatcher = new SystemUiWatcher(context, this);
    }

    @Override
    public void onVisibilityChanged(boolean fullScreen) {
        // primaryView is set by the first addView, in the same step that attaches the watcher
        // which triggers this call.
        primaryView.updateLayout(fullScreen);

        // In mode 3, all views are hidden in full screen if the primary state is 0.
        // If the state is 1, only the primary is hidden.
        if (this.mode == 3) {
            int state = primaryView.getState();
            if (state == 0) {
                int childCount = this.views.size();
                for (int i = 0; i < childCount; i++) {
                    this.views.get(i).setVisibility(fullScreen ? View.GONE : View.VISIBLE);
                }
            } else if (state == 1) {
                // hide sets the primary's MoveAnimator to mode 2 and makes the view GONE.
                primaryView.hide();
            }
        }
    }

    public void setMode(int mode) {
        this.mode = mode;

        // Any other mode value only stores the field.
        if (mode == 1 || mode == 3) {
            Iterator<DraggableFloatView> it = this.views.iterator();
            while (it.hasNext()) {
                it.next().setVisibility(View.VISIBLE);
            }
        } else if (mode == 2) {
            Iterator<DraggableFloatView> it = this.views.iterator();
            while (it.hasNext()) {
                it.next().setVisibility(View.GONE);
            }
        }
    }

    public void addView(DraggableFloatView floatView, PositionConfig config) {
        boolean isEmpty = this.views.isEmpty();
        // setAnchor must come before setMoveDirection, which reads the anchors.
        floatView.setAnchor(config.positionX, config.positionY);
        floatView.setShape(config.shape);
        floatView.setMoveDirection(config.moveDirection);
        // The PreDrawRemover cancels this view's first draw pass and then removes itself.
        floatView.getViewTreeObserver().addOnPreDrawListener(new PreDrawRemover(this, floatView));

        if (this.mode == 2) {
            floatView.setVisibility(View.GONE);
        }

        this.views.add(floatView);
        // Lets the overlay appear above the lock screen.
        floatView.getWindowLayoutParams().flags |= WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED;
        try {
            this.windowManager.addView(floatView, floatView.getWindowLayoutParams());
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }

        // Only the first view attaches the watcher, so one watcher serves every view added until
        // removeAll.
        if (isEmpty) {
            this.windowManager.addView(this.systemUiWatcher, this.systemUiWatcher.getWindowLayoutParams());
            this.primaryView = floatView;
        }
    }

    public static class PositionConfig {
        public int positionX = Integer.MIN_VALUE;
        public int positionY = Integer.MIN_VALUE;
        public int moveDirection = 0;
        public int gravity = Gravity.NO_GRAVITY;
        public float shape = 1.0f;
    }

    public void removeAll() {

        // The watcher is removed first. If that throws, the float views are still removed.
        try {
            this.windowManager.removeViewImmediate(this.systemUiWatcher);
        } catch (Exception e) {
        }
        try {
            if (views.size() > 0) {
                for (int i = 0; i < views.size(); i++) {
                    try {
                        // Each removal has its own catch, so one failure does not stop the rest.
                        this.windowManager.removeViewImmediate(this.views.get(i));
                    } catch (Exception e) {
                    }
                }
            }
        } catch (Exception e) {
        }
        // Emptied so that the next addView is the first again and adds the watcher window back.
        this.views.clear();
    }

}
