// Stand-in for the ad SDK's full-screen overlay ad flags (not app.ui.OverlayManager, the bar's window
// manager). No overlay ad is ever shown.
package helpers;

public class OverlayManager {
    public static boolean needsOverlay = false;
    private static boolean active = false;

    public static boolean isActive() {
        return active;
    }

    public static void release() {
        needsOverlay = false;
        active = false;
    }
}
