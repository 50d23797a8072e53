/*
 * Sends the wrapped activity with its screen name and class to the owner's service. It is stamped
 * with the inherited timestamp rather than the elapsedTime used by the activity lifecycle tasks.
 */
package generator;

import android.app.Activity;
import android.os.RemoteException;

final class SetCurrentScreenTask extends ServiceTask
{
	private final AppMeasurementImpl	owner;
	private final Activity				activity;
	private final String				screenName;
	private final String				screenClass;
	
	SetCurrentScreenTask(final AppMeasurementImpl owner, final Activity activity, final String screenName, final String screenClass)
	{
		super(owner);
		this.owner       = owner;
		this.activity    = activity;
		this.screenName  = screenName;
		this.screenClass = screenClass;
	}

	@Override
	final void execute() throws RemoteException 
	{
		owner.service.setCurrentScreen(ObjectWrapper.wrap(activity), screenName, screenClass, timestamp);
	}
}
