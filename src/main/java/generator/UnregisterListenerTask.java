/*
 * Removes the listener for the given event name from the owner's service, passing the inherited
 * elapsedTime, the same way the register task does.
 */
package generator;

import android.os.RemoteException;

final class UnregisterListenerTask extends ServiceTask
{
	private final AppMeasurementImpl	owner;
	private final String				eventName;
	
	UnregisterListenerTask(final AppMeasurementImpl owner, final String eventName)
	{
		super(owner);
		this.owner     = owner;
		this.eventName = eventName;
	}

	@Override
	final void execute() throws RemoteException 
	{
		owner.service.unregisterListener(eventName, elapsedTime);
	}
}
