// Stands for AndroidX's package-private androidx.collection.MapCollections$ValuesCollection: the values of
// an array map as a collection backed by the map.
package generator;

import java.util.AbstractCollection;
import java.util.Iterator;

final class ValuesCollection extends AbstractCollection
{
    private final MapCollections collections;

    ValuesCollection(final MapCollections collections)
    {
        this.collections = collections;
    }

    @Override public Iterator iterator()
    {
        return collections.new IndexIterator(MapCollections.VALUES);
    }

    @Override public int size()
    {
        return collections.getSize();
    }
}
