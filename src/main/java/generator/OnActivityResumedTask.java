/*
 * Forwards the activity-resumed event to the owner's service through the holder. It wraps the
 * activity and passes the task's inherited elapsedTime.
 */
package generator;

import android.app.Activity;
import android.os.RemoteException;

final class OnActivityResumedTask extends ServiceTask
{
	private final ServiceHolder		holder;
	private final Activity			activity;
	
	OnActivityResumedTask(final ServiceHolder holder, final Activity activity)
	{
		super(holder.owner);
		this.holder   = holder;
		this.activity = activity;
	}

	@Override
	final void execute() throws RemoteException 
	{
		holder.owner.service.onActivityResumed(ObjectWrapper.wrap(activity), elapsedTime);
	}
}
