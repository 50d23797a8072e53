/*
 * Sends a name and value pair to the owner's service and gets the reply through the ResultFuture.
 * If the task fails, the hook completes the future with null so a waiting caller returns.
 */
package generator;

import android.os.RemoteException;

final class SetUserPropertyTask extends ServiceTask
{
	private final AppMeasurementImpl 	owner;
	private final String				name;
	private final String				value;
	private final ResultFuture			callback;
	
	SetUserPropertyTask(final AppMeasurementImpl owner, final String name, final String value, final ResultFuture callback)
	{
		super(owner);
		this.owner    = owner;
		this.name     = name;
		this.value    = value;
		this.callback = callback;
	}

	@Override
	final void execute() throws RemoteException 
	{
		owner.service.setUserProperty(name, value, callback);
	}
	
	@Override protected final void onFailure()
	{
		callback.setResult(null);
	}
}
