/*
 * Allocator that refuses every type and names it in the UnsupportedOperationException.
 */
package app.serial;

class UnsupportedAllocator extends ObjectAllocator {
  @Override public <T> T newInstance(Class<T> rawType) {
    throw new UnsupportedOperationException("Cannot allocate " + rawType);
  }
}
