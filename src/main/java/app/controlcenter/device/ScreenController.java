/*
 * Reads and writes screen settings through Settings.System: brightness mode, brightness level and
 * screen-off timeout. The timeout is set by an index into a fixed table of six durations. It is
 * read back as the index of the stored value in that same table. Writing these settings needs the
 * user-granted permission to modify system settings.
 */
package app.controlcenter.device;

import android.content.Context;
import android.provider.Settings;

public class ScreenController {
    private Context context;
    /**
     * Milliseconds: 15 s, 30 s, 1 min, 2 min, 5 min, 10 min. setScreenTimeout and
     * getScreenTimeoutIndex both index this table, so their indexes match.
     */
    private int[] timeouts = new int[]{
            15000,
            30000,
            60000,
            120000,
            300000,
            600000
    };

    public ScreenController(Context context) {
        this.context = context;
    }

    public void setAutoBrightness(boolean enabled) {

        if (enabled) {
            Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
        } else {
            Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
        }
    }

    public void setScreenTimeout(int which) {
        // Indexes 0 to 5 pass through; any other value falls back to 1. For example, 7 writes
        // timeouts[1] = 30000 ms.
        switch (which) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:

                break;
            default:
                which = 1;
        }

        Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, timeouts[which]);
    }

    public boolean isAutoBrightness() {
        try {

            if (Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE) == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC) {

                return true;
            } else {
                return false;
            }
        } catch (Settings.SettingNotFoundException snfe) {
            // A missing brightness-mode setting is logged and treated as manual.
            snfe.printStackTrace();
        }

        return false;
    }

    public int getBrightness() {
        // Stays 0 when the brightness setting is not found.
        int brightness = 0;
        try {
            brightness = Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
        } catch (Settings.SettingNotFoundException e) {

        }

        return brightness;
    }

    public void setBrightness(int brightness) {
        // Writes the value as given, with no range check.
        Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, brightness);
    }

    /*
    Get the index of the current timeout in our timeouts range, or -1 if it is none of them.
     */
    public int getScreenTimeoutIndex() {

        int index;
        // A missing setting reads as 30000 ms, which matches index 1.
        int currentTimeout = Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 30000);

        for (index = 0; index < timeouts.length; index++) {
            if (currentTimeout == timeouts[index]) {

                break;
            }
        }

        // The loop ends at the table length only when no entry matched; for example, a stored
        // 45000 gives -1.
        if (index >= timeouts.length) {
            index = -1;
        }

        return index;
    }
}
