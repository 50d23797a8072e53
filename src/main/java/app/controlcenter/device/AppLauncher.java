package app.controlcenter.device;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;
import android.widget.Toast;

import utils.ToastHelper;

/**
 * Helper class that contains methods to launch an app by its package name or by a component.
 */
public class AppLauncher {
    Context context;
    PackageManager packageManager;

    public AppLauncher(Context context) {
        this.context = context;

        packageManager = this.context.getPackageManager();
    }

    public void launchApp(String packageName) {

        // Null or empty names are ignored.
        if (packageName == null || packageName.isEmpty()) {

            return;
        }

        Intent iLaunchApp = packageManager.getLaunchIntentForPackage(packageName);

        // Packages without a launcher entry are ignored without notice.
        if (iLaunchApp == null) {

            return;
        }

        context.startActivity(iLaunchApp);
    }

    /**
     * @param packageName pass the app packageName
     * @param className   pass the className you may have acquired to launch the component
     * @return false if the activity was not found, true otherwise
     */
    public boolean launchComponent(String packageName, String className) {
        Log.d("TEST", "LAUNCH APP " + packageName + " " + className);

        try {

            // Contacts packages start the given class with NEW_TASK; every other package goes
            // through launchApp, which ignores className.
            if (packageName.contains("com.android.contacts")) {
                Intent iCall = new Intent();
                iCall.setClassName(packageName, className);
                iCall.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                context.startActivity(iCall);

                return true;
            } else {

                launchApp(packageName);

                return true;
            }
        } catch (ActivityNotFoundException anfe) {
            ToastHelper.show(context, "Not found", Toast.LENGTH_SHORT);

            return false;
        }
    }
}
