/*
 * Requests the current session id from the owner's service; the reply, or null on failure, arrives
 * through the ResultFuture.
 */
package generator;

import android.os.RemoteException;

final class GetSessionIdTask extends ServiceTask
{
	private final AppMeasurementImpl	owner;
	private final ResultFuture			callback;
	
	GetSessionIdTask(final AppMeasurementImpl owner, final ResultFuture callback)
	{
		super(owner);
		this.owner = owner;
		this.callback = callback;
	}

	@Override
	final void execute() throws RemoteException 
	{
		owner.service.getSessionId(callback);
	}
	
	@Override protected final void onFailure()
	{
		callback.setResult(null);
	}
}
