/*
 * Lazily created singleton over one private SharedPreferences file. A single editor is reused for
 * all writes, and each put commits synchronously, so the value is stored by the time the call
 * returns.
 */
package app.controlcenter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferenceHelper {

    private static SharedPreferenceHelper instance;
    /**
     * Name of the preferences file; renaming it leaves values stored under the old name unread.
     */
    private static String prefsName = "SharedPreferenceUtils";
    private SharedPreferences prefs;
    private SharedPreferences.Editor editor;

    @SuppressLint("CommitPrefEdits")
    private SharedPreferenceHelper(Context context) {
        prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        // Created once and reused by every put; the lint suppression covers calling edit() here
        // without committing.
        editor = prefs.edit();
    }

    public static SharedPreferenceHelper getInstance(Context context) {
        if (instance == null) {
            instance = new SharedPreferenceHelper(context);
        }
        return instance;
    }

    public void putBoolean(String key, boolean value) {
        editor.putBoolean(key, value);
        // commit() writes before it returns, unlike apply(), which writes in the background.
        editor.commit();
    }

    public void putString(String key, String value) {
        editor.putString(key, value);
        editor.commit();
    }

    public String getString(String key, String defaultValue) {
        return prefs.getString(key, defaultValue);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return prefs.getBoolean(key, defaultValue);
    }
}
