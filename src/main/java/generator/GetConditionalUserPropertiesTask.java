/*
 * Requests the conditional user properties for the given name from the owner's service. Results
 * come back through the ResultFuture, and the failure hook completes it with null.
 */
package generator;

import android.os.RemoteException;

final class GetConditionalUserPropertiesTask extends ServiceTask
{
	private final AppMeasurementImpl	owner;
	private final String				name;
	private final ResultFuture			callback;
	
    GetConditionalUserPropertiesTask(final AppMeasurementImpl owner, final String name, final ResultFuture callback)
	{
		super(owner);
		this.owner    = owner;
		this.name     = name;
		this.callback = callback;
	}

	@Override
	final void execute() throws RemoteException 
	{
		owner.service.getConditionalUserProperties(name, callback);
	}
	
	@Override protected final void onFailure()
	{
		callback.setResult(null);
	}
}
