/*
 * Supplies a value of type T each time construct is called.
 */
package app.serial;

public interface ObjectConstructor<T> {
  public T construct();
}
