/*
 * Keeps one lazily created AppPreferences around a PrefStore and forwards typed reads and writes
 * to it. The static lock-screen helpers build a fresh PrefStore on each call, while isPremium goes
 * through the shared instance.
 */
package app.controlcenter;

import prefs.PrefStore;

import android.content.Context;

public class AppPreferences {
    private static AppPreferences instance;
    private PrefStore prefs;

    private AppPreferences(Context context) {
        prefs = new PrefStore(context);
    }

    /**
     * The instance is created on the first call, and the context passed then is the one it keeps;
     * contexts passed on later calls are ignored.
     */
    public static AppPreferences getInstance(Context context) {
        if (instance == null) {
            instance = new AppPreferences(context);
        }
        return instance;
    }

    /* ========= WRITE ========= */

    public void setBoolean(String key, boolean value) {
        prefs.putBoolean(key, value);
    }

    public void setInt(String key, int value) {
        prefs.putInt(key, value);
    }

    public void setString(String key, String value) {
        prefs.putString(key, value);
    }

    /* ========= READ ========= */

    public boolean getBoolean(String key, boolean defaultValue) {
        return prefs.getBoolean(key, defaultValue);
    }

    public int getInt(String key, int defaultValue) {
        return prefs.getInt(key, defaultValue);
    }

    public String getString(String key, String defaultValue) {
        return prefs.getString(key, defaultValue);
    }

	public static boolean isLockScreenEnabled(Context context) {
        PrefStore prefs = new PrefStore(context);
        // Returns true when the key has never been written, so the lock screen counts as enabled
        // until setLockScreen stores false.
        return prefs.getBoolean("is_lock_screen", true);
    }

	public static void setLockScreen(Context context, boolean isLockScreen) {
        PrefStore prefs = new PrefStore(context);
        prefs.putBoolean("is_lock_screen", isLockScreen);
    }

    public static boolean isPremium(Context context) {
        // Returns false until "is_premium" has been stored as true.
        return AppPreferences.getInstance(context).getBoolean("is_premium", false);
    }
}
