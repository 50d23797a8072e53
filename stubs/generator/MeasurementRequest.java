// Stands for the analytics SDK's internal initialization request (Google Play services measurement) that
// ConnectTask sends to the measurement service.
package generator;

import android.os.Bundle;

final class MeasurementRequest
{
    private final long    version;
    private final long    moduleVersion;
    private final boolean localPreferred;
    private final String  eventKey;
    private final String  packageName;
    private final String  origin;
    private final Bundle  extras;

    MeasurementRequest(final long version, final long moduleVersion, final boolean localPreferred, final String eventKey, final String packageName, final String origin, final Bundle extras)
    {
        this.version              = version;
        this.moduleVersion        = moduleVersion;
        this.localPreferred       = localPreferred;
        this.eventKey             = eventKey;
        this.packageName          = packageName;
        this.origin               = origin;
        this.extras               = extras;
    }
}
