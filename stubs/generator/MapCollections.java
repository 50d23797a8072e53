// Stands for AndroidX's package-private androidx.collection.MapCollections: the entry, key and value
// views of an array map, all backed by the map itself and walked by index.
package generator;

import java.util.AbstractMap;
import java.util.AbstractSet;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.Collection;

abstract class MapCollections
{
    static final int KEYS    = 0;
    static final int VALUES  = 1;
    static final int ENTRIES = 2;

    /** Made and cached by ArrayMap.entrySet(). */
    Set        entrySet;
    /** Made and cached by ArrayMap.values(). */
    Collection values;
    private Set keySet;

    private final ArrayMapBase map;

    MapCollections(final ArrayMapBase map)
    {
        this.map = map;
    }

    int getSize()
    {
        return map.size;
    }

    Set getKeySet()
    {
        if (keySet == null)
            keySet = new AbstractSet()
            {
                @Override public Iterator iterator()
                {
                    return new IndexIterator(KEYS);
                }

                @Override public int size()
                {
                    return getSize();
                }
            };
        return keySet;
    }

    /**
     * Walks the map from index 0 and gives keys, values or entries; remove() drops the entry last given.
     */
    final class IndexIterator implements Iterator
    {
        private final int kind;
        private int       index = -1;
        private boolean   canRemove;

        IndexIterator(final int kind)
        {
            this.kind = kind;
        }

        @Override public boolean hasNext()
        {
            return index + 1 < map.size;
        }

        @Override public Object next()
        {
            if (!hasNext())
                throw new NoSuchElementException();
            index++;
            canRemove = true;
            if (kind == KEYS)
                return map.entries.keyAt(index);
            if (kind == VALUES)
                return map.entries.valueAt(index);
            // Each call gives a new entry holding the key and value copied at this index.
            // AndroidX's entry iterator instead returns itself as the entry, so its entry always
            // shows the current index.
            return new IndexEntry(index);
        }

        @Override public void remove()
        {
            if (!canRemove)
                throw new IllegalStateException();
            map.removeAt(index);
            index--;
            canRemove = false;
        }
    }

    /**
     * An entry whose setValue writes through to the map at its index.
     */
    final class IndexEntry extends AbstractMap.SimpleEntry
    {
        private final int index;

        IndexEntry(final int index)
        {
            super(map.entries.keyAt(index), map.entries.valueAt(index));
            this.index = index;
        }

        @Override public Object setValue(final Object value)
        {
            map.entries.setValueAt(index, value);
            return super.setValue(value);
        }
    }
}
