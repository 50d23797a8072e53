/*
 * Picks a strategy for making reflective members accessible once, at class load, from Gson's
 * detected Java major version, and hands that shared instance to every caller.
 */
package reflection;

import com.google.gson.internal.JavaVersion;

import java.lang.reflect.AccessibleObject;

public abstract class AccessibilityHelper {
    // Versions below 9 use the plain setAccessible helper.
    private static final AccessibilityHelper instance = JavaVersion.getMajorJavaVersion() < 9 ? new LegacyAccessibilityHelper() : new ModernAccessibilityHelper();

    public abstract void setAccessible(AccessibleObject accessibleObject);

    public static AccessibilityHelper getInstance() {
        return instance;
    }
}
