/*
 * Registers a listener for the given event name with the owner's service, passing the inherited
 * elapsedTime rather than timestamp.
 */
package generator;

import android.os.RemoteException;

final class RegisterListenerTask extends ServiceTask
{
	private final AppMeasurementImpl	owner;
	private final String				eventName;
	
	RegisterListenerTask(final AppMeasurementImpl owner, final String eventName)
	{
		super(owner);
		this.owner = owner;
		this.eventName = eventName;
	}

	@Override
	final void execute() throws RemoteException 
	{
		owner.service.registerListener(eventName, elapsedTime);
	}
}
