/*
 * Forwards the activity-paused event to the owner's service through the holder. It wraps the
 * activity and passes the task's inherited elapsedTime.
 */
package generator;

import android.app.Activity;
import android.os.RemoteException;

final class OnActivityPausedTask extends ServiceTask
{
	private final ServiceHolder		holder;
	private final Activity			activity;
	
	OnActivityPausedTask(final ServiceHolder holder, final Activity activity)
	{
		super(holder.owner);
		this.holder   = holder;
		this.activity = activity;
	}

	@Override
	final void execute() throws RemoteException 
	{
		holder.owner.service.onActivityPaused(ObjectWrapper.wrap(activity), elapsedTime);
	}
}
