/*
 * Keeps two string entries in one private SharedPreferences file, one for each value of blurred,
 * and reads them back with a missing or empty entry turned into "". getWallpaperPath only forwards
 * to getImagePath, and setImagePath writes either entry.
 */
package app.controlcenter;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Stores the custom background image as Base64 text: the picked image (blurred false) and the
 * image as it is shown after the blur (blurred true). getImagePath and getWallpaperPath read the
 * same entries. An empty entry reads as the literal "", which callers compare by reference.
 */
public class WallpaperPaths {

    private static final String PREFS_NAME = "wallpaper_paths";

    private WallpaperPaths() {
    }

    private static String key(boolean blurred) {
        return blurred ? "image_path_blurred" : "image_path";
    }

    public static String getImagePath(Context context, boolean blurred) {
        String path = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(key(blurred), null);
        if (path == null || path.isEmpty()) {
            return "";
        }
        return path;
    }

    public static String getWallpaperPath(Context context, boolean blurred) {
        return getImagePath(context, blurred);
    }

    public static void setImagePath(Context context, String path, boolean blurred) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
        // A null path removes the entry, which then reads back as "". apply updates the in-memory
        // copy at once and writes to disk in the background, so a read right after this call
        // already sees the new text.
        editor.putString(key(blurred), path);
        editor.apply();
    }
}
