package app.serial;

import java.lang.reflect.Method;

/**
 * Allocates by invoking a static method with the raw type and an integer argument.
 */
class MethodInvokingIntAllocator extends ObjectAllocator {
  final Method method;
  final int argument;

  MethodInvokingIntAllocator(Method method, int argument) {
    this.method = method;
    this.argument = argument;
  }

  @SuppressWarnings("unchecked")
  @Override public <T> T newInstance(Class<T> rawType) throws Exception {
    // Checked before invoking, so unsuitable types fail early.
    ObjectAllocator.checkInstantiable(rawType);
    // The receiver is null, so the method must be static. The same argument is passed on every
    // call.
    return (T) method.invoke(null, rawType, argument);
  }
}
