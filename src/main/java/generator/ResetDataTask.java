/*
 * Asks the owner's service to reset its data and reports completion through the ResultFuture. On
 * failure the future is completed with null so waiters are released.
 */
package generator;

import android.os.RemoteException;

final class ResetDataTask extends ServiceTask
{ 
    private final AppMeasurementImpl owner;
    private final ResultFuture callback;
    
    ResetDataTask(final AppMeasurementImpl owner, final ResultFuture callback)
    {
        super(owner);
        this.owner = owner;
        this.callback = callback;
    }

    @Override
    final void execute() throws RemoteException
    {
        owner.service.resetData(callback);
    }

    @Override protected final void onFailure()
    {
        callback.setResult(null);
    }
}
