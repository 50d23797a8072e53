/*
 * Sends one log call to the owner's service at a fixed level of 5 with a single value. The second
 * and third slots are always null but are still wrapped. The base is built with false as its
 * second argument, unlike the other tasks here.
 */
package generator;

import android.os.RemoteException;

final class LogEventTask extends ServiceTask
{
	private final AppMeasurementImpl	owner;
	private final int					level;
	private final String				name;
	private final Object				value;
	private final Object				secondValue;
	private final Object				thirdValue;
	
	LogEventTask(final AppMeasurementImpl owner, final String name, final Object value)
	{
		super(owner, false);
		this.owner       =  owner;
		this.level       =  5;
		this.name        =  name;
		this.value       =  value;
		this.secondValue =  null;
		this.thirdValue  =  null;
	}
	

	@Override
	final void execute() throws RemoteException 
	{
		owner.service.logEvent(level, name, ObjectWrapper.wrap(value), ObjectWrapper.wrap(secondValue), ObjectWrapper.wrap(thirdValue));
	}
}
