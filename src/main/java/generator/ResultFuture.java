/*
 * A one-shot result slot. A service reply completes it through setResult while another thread
 * blocks in waitForResult, both locking on the AtomicReference. castValue then pulls the typed
 * value stored under the key "r".
 */
package generator;

import android.os.Bundle;
import android.util.Log;

import java.util.concurrent.atomic.AtomicReference;

public final class ResultFuture extends ResultBase
{	
	private final AtomicReference<Bundle>	    result     = new AtomicReference<Bundle>();
	/**
	 * Guarded by the result object's monitor; it tells a delivered null bundle apart from no
	 * delivery at all.
	 */
	private boolean                             ready      = false;
	
	public final String getString(final long timeout)
	{
		return castValue(waitForResult(timeout), String.class);
	}
	
	@Override public final void setResult(final Bundle result)
	{
		synchronized (this.result)
		{
			try
			{
				this.result.set(result);
		        ready = true;
			}
			
			finally
			{
		        this.result.notify();
			}
		}
	}
	
	public final Bundle waitForResult(final long timeout)
	{	
		synchronized (this.result)
	    {
	        // Waits at most once: after the timeout the current value is returned, still null if
	        // nothing arrived. A timeout of 0 waits until notified.
	        if (!ready)
	        {
	            try
	            {
	            	this.result.wait(timeout);
	            }
	            catch (final InterruptedException exc)
	            {
	            	// An interrupt yields null, the same as no result.
	            	return null;
                }
	        }
	        return this.result.get();
	    }	
	}
	
	public static <T> T castValue(final Bundle values, final Class<T> expectedType)
    {
        // Attempt to find the object and cast it.
        final Object value = values == null ? null : values.get("r");
        
        if (value == null)
            return null;
        
        // A missing bundle or key has already returned null. A value of the wrong type is logged
        // with both class names, and the ClassCastException is rethrown.
        try
        {
            return expectedType.cast(value);
        }
        catch (final ClassCastException e)
        {
            final String expected = expectedType.getCanonicalName();
            final String received = value.getClass().getCanonicalName();
            Log.w("AM", String.format("Unexpected object type. Expected, Received: %s, %s", expected, received), e);
            throw e;
        }
    }    
}
