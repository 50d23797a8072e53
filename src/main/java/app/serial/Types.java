package app.serial;

import java.lang.reflect.Type;

public final class Types {

  /**
   * Returns true if {@code type} is a primitive class such as {@code int}.
   */
  public static boolean isPrimitive(Type type) {
    // Only a raw Class can be primitive. Parameterized or wildcard types give false.
    return type instanceof Class<?> && ((Class) type).isPrimitive();
  }
}
