/*
 * Forwards the save-instance-state event to the owner's service through the holder. It passes the
 * wrapped activity, the extras bundle as given and the inherited elapsedTime.
 */
package generator;

import android.app.Activity;
import android.os.Bundle;
import android.os.RemoteException;

final class SaveInstanceStateTask extends ServiceTask
{
	private final ServiceHolder		holder;
	private final Activity			activity;
	private final Bundle			extras;
	
	SaveInstanceStateTask(final ServiceHolder holder, final Activity activity, final Bundle extras)
	{
		super(holder.owner);
		this.holder   = holder;
		this.activity = activity;
		this.extras   = extras;
	}

	@Override
	final void execute() throws RemoteException 
	{
		holder.owner.service.onActivitySaveInstanceState(ObjectWrapper.wrap(activity), extras, elapsedTime);
	}
}
