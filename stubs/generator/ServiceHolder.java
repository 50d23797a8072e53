// Stands for the analytics SDK's internal activity-lifecycle listener (Google Play services measurement),
// which queues the activity tasks for the client that owns it.
package generator;

class ServiceHolder
{
    final AppMeasurementImpl owner;

    ServiceHolder(final AppMeasurementImpl owner)
    {
        this.owner = owner;
    }
}
