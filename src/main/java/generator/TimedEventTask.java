/*
 * Logs a named event to the owner's service with its origin, extras and internal and forced flags,
 * at an explicit time when one is given.
 */
package generator;

import android.os.Bundle;
import android.os.RemoteException;

final class TimedEventTask extends ServiceTask
{
	private final AppMeasurementImpl	owner;
	private final Long					eventTime;
	private final String				name;
	private final String				origin;
	private final Bundle				extras;
	private final boolean				isInternal;
	private final boolean				isForced;
	
	TimedEventTask(final AppMeasurementImpl owner, final Long eventTime, final String name, final String origin, final Bundle extras, final boolean isInternal, final boolean isForced)
	{
		super(owner);
		this.owner      = owner;
		this.eventTime  = eventTime;
		this.name       = name;
		this.origin     = origin;
		this.extras     = extras;
		this.isInternal = isInternal;
		this.isForced   = isForced;
	}

	@Override
	final void execute() throws RemoteException 
	{
		// A null eventTime falls back to the task's inherited timestamp. For example, eventTime
		// 1500 is sent as 1500, while null sends this.timestamp.
		final long timestamp = eventTime == null ? this.timestamp : eventTime;
		owner.service.logTimedEvent(name, origin, extras, isInternal, isForced, timestamp);
	}
}
