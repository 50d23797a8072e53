/*
 * A Binder that registers itself as the local interface for its descriptor and routes incoming
 * calls. Codes above the user range go to Binder. All other codes are checked against the
 * descriptor and passed to dispatchTransaction, which returns false here and is meant to be
 * overridden.
 */
package generator;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public class ServiceStub extends Binder implements IInterface
{
	protected ServiceStub(final String descriptor)
	{
		attachInterface(this, descriptor);
	}

	protected boolean dispatchTransaction(final int code, final Parcel data, final Parcel reply) throws RemoteException
	{
		return false;
	}
	
	@Override public IBinder asBinder()
	{
		return this;
	}
	
	@Override public boolean onTransact(final int code, final Parcel data, final Parcel reply, final int flags)
		throws RemoteException
	{
		boolean handled = false;
		
		// Codes above the user transaction range go to the framework handler.
		if (code > IBinder.LAST_CALL_TRANSACTION)
			handled = super.onTransact(code, data, reply, flags);
		else {
			// Throws if the caller's interface token differs from this descriptor.
			data.enforceInterface(getInterfaceDescriptor());
			handled = false;
		}
		
		if (handled)
			return true;
		else
			return dispatchTransaction(code, data, reply);
	}
}
