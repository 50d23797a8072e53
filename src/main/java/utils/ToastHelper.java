/*
 * Static wrappers around Toast.makeText. Every overload ends in the three-argument show, and
 * duration is Toast.LENGTH_SHORT or Toast.LENGTH_LONG.
 */
package utils;

import android.content.Context;
import android.widget.Toast;

/**
 * Short messages for the user.
 */
public class ToastHelper {

    private ToastHelper() {
    }

    public static void show(Context context, String message, int duration) {
        // Must run on a thread with a Looper, usually the main thread.
        Toast.makeText(context, message, duration).show();
    }

    public static void show(Context context, String message) {
        show(context, message, Toast.LENGTH_SHORT);
    }

    public static void showToast(Context context, String message, int duration) {
        show(context, message, duration);
    }
}
