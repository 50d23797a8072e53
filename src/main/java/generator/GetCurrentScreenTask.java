/*
 * Reaches the service through the holder's owner and passes the wrapped activity with the task's
 * inherited elapsedTime.
 */
package generator;

import android.app.Activity;
import android.os.RemoteException;

/**
 * Asks for the current screen of an activity; the callback carries the answer.
 */
final class GetCurrentScreenTask extends ServiceTask
{
	private final ServiceHolder		holder;
	private final Activity			activity;
	private final ResultFuture		callback;
	
	GetCurrentScreenTask(final ServiceHolder holder, final Activity activity, final ResultFuture callback)
	{
		super(holder.owner);
		this.holder     = holder;
		this.activity   = activity;
		this.callback   = callback;
	}

	@Override
	final void execute() throws RemoteException 
	{
		holder.owner.service.getCurrentScreen(ObjectWrapper.wrap(activity), callback, elapsedTime);
	}
	
	/**
	 * On failure the callback is completed with null, so a thread in waitForResult returns without
	 * waiting out its timeout.
	 */
	@Override protected final void onFailure()
	{
		callback.setResult(null);
	}
}
