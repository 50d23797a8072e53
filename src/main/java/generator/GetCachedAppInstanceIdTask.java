/*
 * Asks the owner's service for the cached app instance id; the reply, or null on failure, is
 * delivered through the ResultFuture.
 */
package generator;

import android.os.RemoteException;

final class GetCachedAppInstanceIdTask extends ServiceTask
{
	private final AppMeasurementImpl	owner;
	private final ResultFuture			callback;
	
	GetCachedAppInstanceIdTask(final AppMeasurementImpl owner, final ResultFuture callback)
	{
		super(owner);
		this.owner = owner;
		this.callback = callback;
	}

	@Override
	final void execute() throws RemoteException 
	{
		owner.service.getCachedAppInstanceId(callback);
	}
	
	@Override protected final void onFailure()
	{
		callback.setResult(null);
	}
}
