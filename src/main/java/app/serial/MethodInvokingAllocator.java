/*
 * Creates objects by calling a stored method reflectively on its receiver, passing the requested
 * class, once checkInstantiable has looked at the type.
 */
package app.serial;

import java.lang.reflect.Method;

/**
 * Allocates by invoking a method on a given receiver.
 */
class MethodInvokingAllocator extends ObjectAllocator {
  final Method method;
  final Object receiver;

  MethodInvokingAllocator(Method method, Object receiver) {
    this.method = method;
    this.receiver = receiver;
  }

  @Override public <T> T newInstance(Class<T> rawType) throws Exception {
    // Runs before invoke, so the type is checked before the method is ever called.
    ObjectAllocator.checkInstantiable(rawType);
    @SuppressWarnings("unchecked")
    T t = (T) method.invoke(receiver, rawType);
    return t;
  }
}
