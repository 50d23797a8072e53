// Stands for AndroidX's internal androidx.collection.ArrayMap$1: the MapCollections of one ArrayMap.
package generator;

final class MapCollectionsImpl extends MapCollections
{
    MapCollectionsImpl(final ArrayMap map)
    {
        super(map);
    }
}
