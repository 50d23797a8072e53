/*
 * Static checks that throw NullPointerException or IllegalArgumentException with no message;
 * requireNonNull returns its argument.
 */
package app.serial;

public final class Preconditions {
  public static <T> T requireNonNull(T reference) {
    if (reference == null) {
      throw new NullPointerException();
    }
    return reference;
  }

  public static void checkArgument(boolean requirement) {
    if (!requirement) {
      throw new IllegalArgumentException();
    }
  }
}
