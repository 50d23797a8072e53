/*
 * Empty overlay window, 1 px wide and full height, that reports whether the screen is in
 * full-screen mode. While attached, it listens for global layout changes and system UI visibility
 * changes. On each one it reads its window's visible display frame and passes a full-screen flag
 * to its VisibilityListener.
 */
package app.ui;

import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Build;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;

import utils.DisplayUtils;

public class SystemUiWatcher extends View implements ViewTreeObserver.OnGlobalLayoutListener, View.OnSystemUiVisibilityChangeListener {

    private final VisibilityListener callback;
    private final WindowManager.LayoutParams layoutParams;
    private final Rect visibleFrame;
    private int systemUiVisibility;

    public SystemUiWatcher(Context context, VisibilityListener listener) {
        super(context);
        this.callback = listener;
        this.layoutParams = new WindowManager.LayoutParams();
        // One pixel wide and full height, and it takes neither touch nor focus; it only provides a
        // window whose visible frame can be read.
        this.layoutParams.width = 1;
        this.layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;

        if (DisplayUtils.isAtLeastOreo()) {
            this.layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            this.layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY;
        }
        this.layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        this.layoutParams.format = PixelFormat.TRANSLUCENT;

        this.visibleFrame = new Rect();
    }

    public WindowManager.LayoutParams getWindowLayoutParams() {
        return this.layoutParams;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Listeners are registered only while attached and are dropped in onDetachedFromWindow, so
        // a removed watcher sends no callbacks.
        getViewTreeObserver().addOnGlobalLayoutListener(this);
        setOnSystemUiVisibilityChangeListener(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        // removeOnGlobalLayoutListener exists from Jelly Bean on; older versions use the earlier
        // method name.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            getViewTreeObserver().removeOnGlobalLayoutListener(this);
        } else {
            getViewTreeObserver().removeGlobalOnLayoutListener(this);
        }
        setOnSystemUiVisibilityChangeListener(null);

        super.onDetachedFromWindow();
    }

    @Override
    public void onGlobalLayout() {
        if (this.callback != null) {
            getWindowVisibleDisplayFrame(this.visibleFrame);
            // Reports full screen when any system UI visibility flag is set or the
            // visible frame starts at y 0. With top 63 and flags 0, it reports false.
            this.callback.onVisibilityChanged(this.systemUiVisibility != 0 || this.visibleFrame.top == 0);
        }
    }

    @Override
    public void onSystemUiVisibilityChange(int visibility) {
        // Stored so onGlobalLayout can combine the latest flags with the frame check.
        systemUiVisibility = visibility;
        if (this.callback != null) {
            getWindowVisibleDisplayFrame(this.visibleFrame);
            this.callback.onVisibilityChanged(this.systemUiVisibility != 0 || this.visibleFrame.top == 0);
        }
    }
}
