// Stands for AndroidX's package-private androidx.collection.MapCollections$EntrySet: the entries of an
// array map as a set backed by the map.
package generator;

import java.util.AbstractSet;
import java.util.Iterator;

final class EntrySet extends AbstractSet
{
    private final MapCollections collections;

    EntrySet(final MapCollections collections)
    {
        this.collections = collections;
    }

    @Override public Iterator iterator()
    {
        return collections.new IndexIterator(MapCollections.ENTRIES);
    }

    @Override public int size()
    {
        return collections.getSize();
    }
}
