// Stands for Gson's internal com.google.gson.internal.UnsafeAllocator (not public API): the base of the
// allocators that make an instance of a class without calling its constructor.
package app.serial;

import java.lang.reflect.Modifier;

public abstract class ObjectAllocator {
  public abstract <T> T newInstance(Class<T> rawType) throws Exception;

  /**
   * Throws for interfaces and abstract classes, which no allocator can instantiate.
   */
  static void checkInstantiable(Class<?> rawType) {
    int modifiers = rawType.getModifiers();
    if (Modifier.isInterface(modifiers)) {
      throw new UnsupportedOperationException("Interface can't be instantiated! Interface name: " + rawType.getName());
    }
    if (Modifier.isAbstract(modifiers)) {
      throw new UnsupportedOperationException("Abstract class can't be instantiated! Class name: " + rawType.getName());
    }
  }
}
