/*
 * Single-method callback that carries the full-screen flag to whoever watches the system UI.
 */
package app.ui;

/**
 * Told by SystemUiWatcher when the system UI changes: true while the status bar is hidden or the
 * screen is full screen, false otherwise.
 */
public interface VisibilityListener {

    void onVisibilityChanged(boolean fullScreen);
}
