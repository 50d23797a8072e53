/*
 * Static helpers in three groups. Checks report whether an access is granted: write settings, Do
 * not disturb, the notification listener and runtime permissions. Requests open the matching
 * system or app screen with FLAG_ACTIVITY_NEW_TASK, so services can call them. Reload messages go
 * to ControlCenterService as start intents carrying an action. Below API 23 the special-access
 * checks return true and the write-settings request does nothing. Many methods are aliases for one
 * base check or request.
 */
package utils;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.view.WindowManager;

import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import com.valtetro.controlcenterios.activities.RequestPermissionActivity;
import com.valtetro.controlcenterios.service.ControlCenterService;

/**
 * Permission checks and requests, and the messages that tell the running service to reload.
 */
public class PermissionHelper {
    /**
     * Set as the action of the start intents built in notifyChange and notifyWallpaperChanged.
     */
    public static final String ACTION_UPDATE_DATA = "com.valtetro.controlcenterios.action.updatedata";
    public static final String ACTION_UPDATE_WALLPAPER = "com.valtetro.controlcenterios.action.updatewallapper";
    /**
     * Notifications built with this ID are posted on the channel that createNotificationChannel
     * makes.
     */
    public static final String CHANNEL_ID = "cc_channel_01";

    private PermissionHelper() {
    }

    /** May the app change system settings (brightness, timeout, rotation)? Always true below API 23. */
    public static boolean hasWriteSettings(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // From API 23, changing system settings is a special access that the user grants on a
            // settings screen, not through a runtime permission dialog.
            return Settings.System.canWrite(context);
        }
        return true;
    }

    public static boolean canWriteSettings(Context context) {
        return hasWriteSettings(context);
    }

    /** The gate for showing the panel: the write-settings access it works with. */
    public static boolean hasPermission(Context context) {
        // This one-argument overload checks write settings only; the two-argument overload checks
        // a runtime permission.
        return hasWriteSettings(context);
    }

    /** Opens the system screen where the user lets the app change system settings. */
    public static void requestWriteSettings(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
            // The package: URI opens the screen for this app instead of the full list.
            intent.setData(Uri.parse("package:" + context.getPackageName()));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    public static void requestPermission(Context context) {
        requestWriteSettings(context);
    }

    /** Ringer mode and ring volume changes need "Do not disturb" access from API 23 on. */
    public static boolean canChangeRingerVolume(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // This access is granted by the user on the Do not disturb access settings screen.
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            return notificationManager.isNotificationPolicyAccessGranted();
        }
        return true;
    }

    /** The silent tile switches the ringer mode, which needs "Do not disturb" access. */
    public static boolean isNotificationPolicyAccessGranted(Context context) {
        return canChangeRingerVolume(context);
    }

    /** Is the app's notification listener enabled (needed to follow media sessions)? */
    public static boolean hasNotificationAccess(Context context) {
        // Compares package names from the enabled-listener list, so any enabled listener in this
        // package counts.
        return NotificationManagerCompat.getEnabledListenerPackages(context).contains(context.getPackageName());
    }

    public static void requestNotificationAccess(Context context) {
        // Opens the system's full listener list; the user has to find the app there and enable it.
        Intent intent = new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static boolean hasPermission(Context context, String permission) {
        // Reports the current grant, so a permission the user has revoked reads as not granted.
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /** Asks for a runtime permission through RequestPermissionActivity (callers may be services). */
    public static void requestPermission(Context context, String permission) {
        Intent intent = new Intent(context, RequestPermissionActivity.class);
        // The permission name is passed under the extra key permission_extra.
        intent.putExtra("permission_extra", permission);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void requestPermissionFromService(Context context, String permission) {
        requestPermission(context, permission);
    }

    /** Tells the running service to reload the saved control list. */
    public static void notifyChange(Context context) {
        Intent intent = new Intent(context, ControlCenterService.class);
        intent.setAction(ACTION_UPDATE_DATA);
        // Uses startService rather than a broadcast, so the service gets the action in
        // onStartCommand, and a service that is not running is started by this call.
        context.startService(intent);
    }

    public static void notifyAppChanged(Context context) {
        // Same message as notifyChange.
        notifyChange(context);
    }

    /** Tells the running service to reload the saved background image. */
    public static void notifyWallpaperChanged(Activity activity) {
        // Follows the same pattern as notifyChange with the wallpaper action; it takes an Activity
        // but only uses it as a Context.
        Intent intent = new Intent(activity, ControlCenterService.class);
        intent.setAction(ACTION_UPDATE_WALLPAPER);
        activity.startService(intent);
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            // Flags 0 ask for the basic package info; only whether the lookup throws matters.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** Creates the channel the service and screenshot notifications are posted on (API 26+). */
    public static void createNotificationChannel(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Low importance posts without sound. Creating a channel again with the same ID does
            // not add a second channel.
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, "Control Center", NotificationManager.IMPORTANCE_LOW);
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(channel);
        }
    }

    /** The service's window manager is there to add the overlay windows to. */
    public static boolean canAddOverlay(WindowManager windowManager) {
        // Only checks that the reference is non-null; the overlay permission itself is not checked
        // here.
        return windowManager != null;
    }
}
