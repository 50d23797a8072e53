// Stands for the analytics SDK's internal measurement client (Google Play services measurement). The SDK
// is not in this build: this stand-in never connects to a measurement service and collects nothing.
package generator;

import android.content.Context;
import android.util.Log;

class AppMeasurementImpl
{
    /** Whether the client connects to its own service rather than the shared one. */
    static boolean preferOwnService = false;

    /** Log tag of the client. */
    final String tag = "AppMeasurement";

    /** The connected measurement service; ConnectTask sets it, and it stays null here. */
    MeasurementService service;

    static boolean areArgumentsValid(final String packageName, final String origin)
    {
        return packageName != null && origin != null;
    }

    /**
     * Nothing to prepare: the SDK's dynamic module loading is not part of this build.
     */
    static void prepareContext(final Context context)
    {
    }

    /**
     * No measurement service exists in this build, so there is nothing to connect to.
     */
    MeasurementService createService(final Context context, final boolean ownService)
    {
        return null;
    }

    /** Version of the measurement module bundled with the app: none here. */
    static int getLocalVersion(final Context context)
    {
        return 0;
    }

    /** Version of the measurement module installed on the device: none here. */
    static int getRemoteVersion(final Context context)
    {
        return 0;
    }

    static void handleException(final AppMeasurementImpl owner, final Exception exception, final boolean startup, final boolean report)
    {
        Log.w(owner.tag, "Measurement service call failed.", exception);
    }
}
