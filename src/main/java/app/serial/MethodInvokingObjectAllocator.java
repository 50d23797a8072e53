package app.serial;

import java.lang.reflect.Method;

/**
 * Allocates by invoking a static method with the raw type and {@code Object.class}.
 */
class MethodInvokingObjectAllocator extends ObjectAllocator {
  final Method method;

  MethodInvokingObjectAllocator(Method method) {
    this.method = method;
  }

  @SuppressWarnings("unchecked")
  @Override public <T> T newInstance(Class<T> rawType) throws Exception {
    // Checked before invoking, so unsuitable types fail early.
    ObjectAllocator.checkInstantiable(rawType);
    // A static call, always with Object.class as the second argument.
    return (T) method.invoke(null, rawType, Object.class);
  }
}
