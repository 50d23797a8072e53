/*
 * Forwards a user property to the owner's service: its name, string value, an object value wrapped
 * by ObjectWrapper and the enabled flag, stamped with the inherited timestamp. Nothing is returned
 * and no failure hook is defined.
 */
package generator;

import android.os.RemoteException;

final class SetUserPropertyValueTask extends ServiceTask
{
	private final AppMeasurementImpl 	owner;
	private final String				name;
	private final String				value;
	private final Object				objectValue;
	private final boolean				enabled;
	
	SetUserPropertyValueTask(final AppMeasurementImpl owner, final String name, final String value, final Object objectValue, final boolean enabled)
	{
		super(owner);
		this.owner       = owner;
		this.name        = name;
		this.value       = value;
		this.objectValue = objectValue;
		this.enabled     = enabled;
	}

	@Override
	final void execute() throws RemoteException 
	{
		owner.service.setUserPropertyValue(name, value, ObjectWrapper.wrap(objectValue), enabled, timestamp);
	}
}
