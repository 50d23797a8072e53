// Stands for AndroidX's androidx.collection.SimpleArrayMap, the base of androidx.collection.ArrayMap that
// generator.ArrayMap copies. SimpleArrayMap keeps its size in a package-private field (mSize), so ArrayMap
// cannot build on it directly: this keeps the entries in a SimpleArrayMap and mirrors the size in `size`.
package generator;

import androidx.collection.SimpleArrayMap;

class ArrayMapBase
{
    final SimpleArrayMap<Object, Object> entries;
    /** Number of entries; ArrayMap.putAll reads it. */
    int size;

    ArrayMapBase()
    {
        entries = new SimpleArrayMap<>();
    }

    ArrayMapBase(final int capacity)
    {
        entries = new SimpleArrayMap<>(capacity);
    }

    public void ensureCapacity(final int minimumCapacity)
    {
        entries.ensureCapacity(minimumCapacity);
    }

    public int size()
    {
        return size;
    }

    public boolean isEmpty()
    {
        return size == 0;
    }

    public boolean containsKey(final Object key)
    {
        return entries.containsKey(key);
    }

    public boolean containsValue(final Object value)
    {
        return entries.containsValue(value);
    }

    public Object get(final Object key)
    {
        return entries.get(key);
    }

    public Object put(final Object key, final Object value)
    {
        final Object previous = entries.put(key, value);
        size = entries.size();
        return previous;
    }

    public Object remove(final Object key)
    {
        final Object previous = entries.remove(key);
        size = entries.size();
        return previous;
    }

    /** Removes the entry at index; the views of MapCollections remove through this. */
    void removeAt(final int index)
    {
        // Unlike SimpleArrayMap.removeAt, which returns the removed value, this method returns
        // nothing and drops that value.
        entries.removeAt(index);
        size = entries.size();
    }

    public void clear()
    {
        entries.clear();
        size = 0;
    }
}
