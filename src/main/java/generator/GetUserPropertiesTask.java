/*
 * Queries user properties by name and value from the owner's service, passing includeInternal
 * through unchanged. The result is delivered through the ResultFuture, which the failure hook
 * completes with null so a waiting caller is not held for its full timeout.
 */
package generator;

import android.os.RemoteException;

final class GetUserPropertiesTask
        extends ServiceTask
{
	private final AppMeasurementImpl	owner;
	private final String				name;
	private final String				value;
	private final boolean				includeInternal;
	private final ResultFuture			callback;
	
    GetUserPropertiesTask(final AppMeasurementImpl owner, final String name, final String value, final boolean includeInternal, final ResultFuture callback)
	{
		super(owner);
		this.owner           = owner;
		this.name            = name;
		this.value           = value;
		this.includeInternal = includeInternal;
		this.callback        = callback;
	}

	@Override
	final void execute() throws RemoteException 
	{
		owner.service.getUserProperties(name, value, includeInternal, callback);
	}
	
	@Override protected final void onFailure()
	{
		callback.setResult(null);
	}
}
