// Stand-in for the ad SDK's app-open (foreground ad) state. No ad is ever showing.
package helpers;

public class ForegroundState {
    private static boolean active = false;

    public static void reset() {
        active = false;
    }

    public static boolean isActive() {
        return active;
    }
}
