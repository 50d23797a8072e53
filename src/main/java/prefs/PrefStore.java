/*
 * Wraps one private SharedPreferences file. Every put writes a single key with apply, and every
 * get returns the given default when the key is absent.
 */
package prefs;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings store: one fixed SharedPreferences file, whichever context opens it.
 */
public class PrefStore {
    private static final String PREFS_NAME = "app_preferences";
    private final SharedPreferences prefs;

    public PrefStore(Context context) {
        // Using the application context keeps the store from holding an activity alive.
        prefs = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public void putBoolean(String key, boolean value) {
        // apply updates memory at once and writes to disk in the background, so a read right after
        // this sees the new value.
        prefs.edit().putBoolean(key, value).apply();
    }

    public void putInt(String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }

    public void putString(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return prefs.getBoolean(key, defaultValue);
    }

    /**
     * Reading a key that was stored as another type throws ClassCastException.
     */
    public int getInt(String key, int defaultValue) {
        return prefs.getInt(key, defaultValue);
    }

    public String getString(String key, String defaultValue) {
        return prefs.getString(key, defaultValue);
    }
}
