/*
 * Passes a bundle of default event parameters to the owner's service with the inherited timestamp.
 * The ResultFuture receives the reply, and the failure hook completes it with null.
 */
package generator;

import android.os.Bundle;
import android.os.RemoteException;

final class SetDefaultEventParametersTask extends ServiceTask 
{
	private final AppMeasurementImpl	owner;
	private final Bundle				bundle;
	private final ResultFuture			callback;
	
	SetDefaultEventParametersTask(final AppMeasurementImpl owner, final Bundle bundle, final ResultFuture callback)
	{
		super(owner);
		this.owner = owner;
		this.bundle = bundle;
		this.callback = callback;
	}

	@Override
	final void execute() throws RemoteException 
	{
		owner.service.setDefaultEventParameters(bundle, callback, timestamp);
	}
	
	@Override protected final void onFailure()
	{
		callback.setResult(null);
	}
}
