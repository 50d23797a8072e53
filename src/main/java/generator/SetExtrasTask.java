/*
 * Sends the extras bundle to the owner's service with the task's inherited timestamp; it has no
 * callback and no failure hook.
 */
package generator;

import android.os.Bundle;
import android.os.RemoteException;

final class SetExtrasTask extends ServiceTask
{
	private final AppMeasurementImpl 	owner;
	private final Bundle				extras;
	
	SetExtrasTask(final AppMeasurementImpl owner, final Bundle extras)
	{
		super(owner);
		this.owner = owner;
		this.extras = extras;
	}

	@Override
	final void execute() throws RemoteException 
	{
		owner.service.setExtras(extras, timestamp);
	}
}
