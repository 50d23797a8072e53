/*
 * Fetches the ActivityManager and PackageManager from the given Context when constructed. It keeps
 * them, along with the Context, in private fields that no method reads.
 */
package app.controlcenter.device;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Holds the activity manager and package manager of a context
 */
public class SystemServices {
    private Context context;
    private ActivityManager activityManager;
    private PackageManager packageManager;

    public SystemServices(Context context) {
        this.context = context;

        activityManager = (ActivityManager) this.context.getSystemService(Context.ACTIVITY_SERVICE);
        packageManager = this.context.getPackageManager();
    }
}
