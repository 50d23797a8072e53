/*
 * Asks the owner's service for the maximum number of user properties; the ResultFuture carries the
 * answer, or null if the task fails.
 */
package generator;

import android.os.RemoteException;

final class GetMaxUserPropertiesTask extends ServiceTask
{
	private final AppMeasurementImpl	owner;
	private final ResultFuture			callback;
	
	GetMaxUserPropertiesTask(final AppMeasurementImpl owner, final ResultFuture callback)
	{
		super(owner);
		this.owner = owner;
		this.callback = callback;
	}

	@Override
	final void execute() throws RemoteException 
	{
		owner.service.getMaxUserProperties(callback);
	}
	
	@Override protected final void onFailure()
	{
		callback.setResult(null);
	}
}
