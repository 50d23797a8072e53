// Stands for Google Play services' com.google.android.gms.dynamic.ObjectWrapper, which wraps an object so
// that it can be handed to a remote service.
package generator;

/**
 * A plain object, unlike the Play services ObjectWrapper, which is a Binder that can be passed to
 * another process.
 */
final class ObjectWrapper
{
    private final Object wrapped;

    private ObjectWrapper(final Object wrapped)
    {
        this.wrapped = wrapped;
    }

    static ObjectWrapper wrap(final Object object)
    {
        return new ObjectWrapper(object);
    }
}
