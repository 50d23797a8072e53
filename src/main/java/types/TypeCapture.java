package types;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * Keeps a full generic type (such as ArrayList&lt;ItemInfo&gt;) past erasure: a subclass names it as
 * its type argument and getType reads it back for JSON parsing. Unlike Gson's TypeToken it allows
 * subclasses of subclasses.
 */
public abstract class TypeCapture<T> {
    private final Type type;

    protected TypeCapture() {
        Type superclass = getClass().getGenericSuperclass();
        if (!(superclass instanceof ParameterizedType)) {
            throw new IllegalStateException("TypeCapture must be subclassed with a type argument");
        }
        type = ((ParameterizedType) superclass).getActualTypeArguments()[0];
    }

    public final Type getType() {
        return type;
    }
}
