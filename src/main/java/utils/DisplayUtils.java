/*
 * Static helpers with no shared state: version checks, screen classification, unit conversion,
 * typefaces, and actions that start other screens. Several methods are aliases for one base check,
 * so changing the base check changes every caller. Actions that may be called from a service add
 * FLAG_ACTIVITY_NEW_TASK. The gesture screenshot action checks storage access before it starts
 * ScreenCaptureActivity.
 */
package utils;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;

import androidx.core.view.ViewCompat;

import com.valtetro.controlcenterios.activities.ScreenCaptureActivity;
import com.valtetro.controlcenterios.service.NavigationService;

import java.io.File;
import java.util.List;

/**
 * Device and display helpers shared by the settings screens, the overlay service and the panel.
 */
public class DisplayUtils {
    private static final String TAG = "DisplayUtils";

    /** Folder the screenshots are written to (the same one ScreenCaptureActivity uses). */
    private static final String SCREENSHOT_DIR = "/Screenshots by ControlCenter/";

    /**
     * There are no instances; every member is static.
     */
    private DisplayUtils() {
    }

    /** A tablet is a device whose smallest screen side is at least 600 dp. */
    public static boolean isTablet(Resources resources) {
        // Example: a phone whose smallest side is 411 dp gives false, and exactly 600 dp gives
        // true.
        return resources.getConfiguration().smallestScreenWidthDp >= 600;
    }

    public static boolean isTablet(Context context) {
        return isTablet(context.getResources());
    }

    /** Screen capture (MediaProjection) exists from Lollipop on. */
    public static boolean isScreenCaptureSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    /** The screen-capture wallpaper types need MediaProjection. */
    public static boolean isScreenCaptureWallpaperSupported() {
        // Delegates so the version rule stays in one place.
        return isScreenCaptureSupported();
    }

    public static boolean isWallpaperCaptureSupported() {
        return isScreenCaptureSupported();
    }

    /** The Camera2 torch mode exists from Marshmallow on. */
    public static boolean isTorchModeSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    public static boolean isAtLeastOreo() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }

    /**
     * Same check as isAtLeastOreo.
     */
    public static boolean isOreoOrLater() {
        return isAtLeastOreo();
    }

    /**
     * Notification channels also start at API 26, so this reuses the Oreo check.
     */
    public static boolean supportsNotificationChannels() {
        return isAtLeastOreo();
    }

    /** Creates the screenshot folder once write access to the storage has been granted. */
    public static void prepareStorage(Context context) {
        // Built from the external storage root; the context argument is not used.
        File outputDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + SCREENSHOT_DIR);
        // mkdirs also creates any missing parent folders. A failure is only logged, and callers
        // are not told.
        if (!outputDir.exists() && !outputDir.mkdirs()) {
            Log.e(TAG, "failed to create " + outputDir);
        }
    }

    /** The icon of an app's activity, or the app's own icon when the activity has none or is gone. */
    public static Drawable loadIcon(Context context, String packageName, String className) {
        PackageManager packageManager = context.getPackageManager();
        try {
            // Tries the activity's icon first. A NameNotFoundException falls back to the app's
            // icon and then to the system default, so the method returns an icon instead of
            // throwing.
            return packageManager.getActivityIcon(new ComponentName(packageName, className));
        } catch (PackageManager.NameNotFoundException e) {
            try {
                return packageManager.getApplicationIcon(packageName);
            } catch (PackageManager.NameNotFoundException e2) {
                return packageManager.getDefaultActivityIcon();
            }
        }
    }

    /** Opens the camera app in still-image mode. */
    public static void openCamera(Context context) {
        Intent intent = new Intent(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA);
        // Needed when this is called from a service or another non-activity context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // On a device without a camera app, the failure is only logged and the user sees
            // nothing.
            Log.e(TAG, "no camera app", e);
        }
    }

    /** Takes a screenshot into the storage folder (the "Screenshot" slot of the panel). */
    public static void takeScreenshot(Context context) {
        // No permission check is made here; performScreenshotAction does that before calling this.
        Intent intent = new Intent(context, ScreenCaptureActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /** The "Screenshot" gesture action: same as the panel's screenshot slot, storage access first. */
    public static void performScreenshotAction(Context context) {
        // Without storage access, this call only asks for it and takes no screenshot.
        if (PermissionHelper.hasPermission(context, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            takeScreenshot(context);
        } else {
            PermissionHelper.requestPermission(context, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
    }

    /**
     * Runs an AccessibilityService global action (back, recents, notifications, ...) through the
     * app's accessibility service, or opens the accessibility settings when that is not enabled.
     */
    public static void performAction(Context context, int globalAction) {
        // The static reference is read once into a local, so the null check and the call use the
        // same object.
        NavigationService service = NavigationService.instance;
        if (service != null) {
            // globalAction is one of the AccessibilityService GLOBAL_ACTION_ constants.
            service.performGlobalAction(globalAction);
        } else {
            Intent intent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    public static int dpToPx(Context context, int dp) {
        // Example: 16 dp at density 2.0 gives 32 px, and 5 dp at density 1.5 gives 7.5, which
        // rounds to 8.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics()));
    }

    /**
     * Pixel sizes read from dimension resources: getDimension already scaled them to this
     * display, so they are used as they are.
     */
    public static int adjustPixels(Context context, int pixels) {
        return pixels;
    }

    public static boolean isRtl(Resources resources) {
        // Follows the resources' configuration, not the layout direction set on any single view.
        return resources.getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
    }

    /** Keeps the system back gesture away from the given areas of the view (API 29+). */
    public static void setGestureExclusionRects(View view, List<Rect> rects) {
        // ViewCompat makes this a no-op below API 29, so callers need no version check.
        ViewCompat.setSystemGestureExclusionRects(view, rects);
    }

    /** Roboto Regular from the platform. */
    public static Typeface loadRegularTypeface(Context context) {
        // The context is not used; the platform resolves the family name on each call.
        return Typeface.create("sans-serif", Typeface.NORMAL);
    }

    /** Roboto Medium from the platform. */
    public static Typeface loadSelectedTypeface(Context context) {
        // The context is not used; the "sans-serif-medium" family is requested with a normal
        // style.
        return Typeface.create("sans-serif-medium", Typeface.NORMAL);
    }
}
