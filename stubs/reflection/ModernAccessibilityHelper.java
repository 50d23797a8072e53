// Stands for Gson's package-private com.google.gson.internal.reflect.UnsafeReflectionAccessor (Java 9 and
// later); it makes the object accessible through Gson 2.10.1's ReflectionHelper, which took that job over.
package reflection;

import com.google.gson.internal.reflect.ReflectionHelper;

import java.lang.reflect.AccessibleObject;

final class ModernAccessibilityHelper extends AccessibilityHelper {
    /**
     * Only setAccessible is tried here. Gson's UnsafeReflectionAccessor first set the Unsafe
     * override flag and fell back to setAccessible only if that failed.
     */
    @Override
    public void setAccessible(AccessibleObject object) {
        // A failure is thrown as JsonIOException naming the member.
        ReflectionHelper.makeAccessible(object);
    }
}
