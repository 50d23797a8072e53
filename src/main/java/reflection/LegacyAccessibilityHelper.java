/*
 * Strategy for older runtimes that calls setAccessible(true) directly on the member.
 */
package reflection;

import java.lang.reflect.AccessibleObject;

final class LegacyAccessibilityHelper extends AccessibilityHelper {
    LegacyAccessibilityHelper() {
    }

    @Override
    public void setAccessible(AccessibleObject object) {
        object.setAccessible(true);
    }
}
