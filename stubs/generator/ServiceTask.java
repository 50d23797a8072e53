// Stands for an internal piece of the analytics SDK (Google Play services measurement): the base of the
// calls that its client queues for the measurement service. The SDK is not in this build.
package generator;

import android.os.RemoteException;
import android.os.SystemClock;

abstract class ServiceTask
{
    /** Wall-clock time at which the task was made. */
    final long timestamp   = System.currentTimeMillis();
    /** Time since boot at which the task was made. */
    final long elapsedTime = SystemClock.elapsedRealtime();

    ServiceTask(final AppMeasurementImpl owner)
    {
        this(owner, true);
    }

    /**
     * The flag only steers the SDK's own task queue, which this build does not have.
     */
    ServiceTask(final AppMeasurementImpl owner, final boolean flag)
    {
    }

    /** Makes the call on the owner's service. */
    abstract void execute() throws RemoteException;

    /** Called when the call could not be made; the tasks that hold a callback release it here. */
    protected void onFailure()
    {
    }
}
