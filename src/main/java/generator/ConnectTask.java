/*
 * Connects the owner to its measurement service when the task runs. It picks the request origin,
 * package and key, creates the service, and on success sends an initialize call with a
 * MeasurementRequest built from the local and remote module versions. If creation fails,
 * owner.service is left null and only a warning is logged. A RemoteException goes to the owner's
 * exception handler.
 */
package generator;

import android.content.Context;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;

final class ConnectTask
        extends ServiceTask
{
    private final AppMeasurementImpl   owner;
    private final String               packageName;
    private final String               origin;
    private final Context              context;
    private final Bundle               extras;
    
    ConnectTask(final AppMeasurementImpl owner, final String packageName, final String origin, final Context context, final Bundle extras)
    {
        super(owner);
        this.owner       = owner;
        this.packageName = packageName;
        this.origin      = origin;
        this.context     = context;
        this.extras      = extras;
    }
    
    @Override public final void execute()
    {
        try
        {
            final String requestOrigin;
            final String packageName;
            final String eventKey;
            
            // Origin, package and key are passed on together only when the arguments are valid;
            // otherwise all three are null.
            if (AppMeasurementImpl.areArgumentsValid(this.packageName, origin))
            {
                requestOrigin = origin;
                packageName  = this.packageName;
                eventKey     = owner.tag;
            }
            else
            {
                requestOrigin = null;
                packageName  = null;
                eventKey     = null;
            }
            
            AppMeasurementImpl.prepareContext(context);
            // A valid package also forces the own-service path, as does the preferOwnService flag.
            final boolean connectingToOwnService = AppMeasurementImpl.preferOwnService || packageName != null;
            
            owner.service = owner.createService(context, connectingToOwnService);
            
            if (owner.service == null)
            {
                Log.w(owner.tag, "Failed to connect to measurement client.");
                return;
            }
            else
            {
                final int localVersion  = AppMeasurementImpl.getLocalVersion(context);
                final int remoteVersion = AppMeasurementImpl.getRemoteVersion(context);
                
                int     moduleVersion        = 0;
                boolean localPreferred       = false;
                
                // Example: on the own-service path, local 5 and remote 3 give version 5 with local
                // preferred. Local 2 and remote 7 give 7 with local not preferred.
                if (connectingToOwnService)
                {
                    moduleVersion = Math.max(localVersion, remoteVersion);
                    localPreferred = remoteVersion < localVersion;
                }
                else
                {
                    // Otherwise any positive local version wins: local 4 and remote 7 give 4 with
                    // local preferred, while local 0 falls back to remote 7.
                    moduleVersion = localVersion > 0 ? localVersion : remoteVersion;
                    localPreferred = localVersion > 0;
                }
                
                final MeasurementRequest request = new MeasurementRequest(18102L, moduleVersion, localPreferred, eventKey, packageName, requestOrigin, extras);
                owner.service.initialize(ObjectWrapper.wrap(context), request, timestamp); 
            }
        }
        catch (final RemoteException exc)
        {
            AppMeasurementImpl.handleException(owner, exc, true, false);
        }
    }
}
