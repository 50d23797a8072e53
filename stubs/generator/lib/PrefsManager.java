/*
 * Stand-in for the ad SDK's settings store, where the splash-ad settings are kept. A small
 * SharedPreferences wrapper; getString gives "" for a missing key.
 */
package generator.lib;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsManager {

    private static PrefsManager instance;

    private final SharedPreferences preferences;

    private PrefsManager(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences("splash_ad_settings", Context.MODE_PRIVATE);
    }

    public static PrefsManager getInstance(Context context) {
        if (instance == null) {
            instance = new PrefsManager(context);
        }
        return instance;
    }

    public void putString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public void putInt(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    public void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public String getString(String key) {
        return preferences.getString(key, "");
    }
}
