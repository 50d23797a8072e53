/*
 * A Map kept in ArrayMapBase storage. Its entry, key and value views all come from one
 * MapCollectionsImpl, made the first time a view is asked for. entrySet and values are stored in
 * that shared object, so repeated calls return the same view.
 */
package generator;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

public class ArrayMap extends ArrayMapBase implements Map
{
	private MapCollections entryView;

	public ArrayMap()
	{
		super();
	}

	public ArrayMap(final int capacity)
	{
		super(capacity);
	}
	
	/**
	 * The helper is made lazily, so a map that never asks for a view never allocates one.
	 */
	private MapCollections getEntryView()
	{
		if (entryView == null)
			entryView = new MapCollectionsImpl(this);
		return entryView;
	}
	
	@Override
	public Set entrySet()
	{
		final MapCollections collections = getEntryView();
		if (collections.entrySet == null)
			collections.entrySet = new EntrySet(collections);
		return collections.entrySet;
	}
	
	@Override
	public Set keySet()
	{
		return getEntryView().getKeySet();
	}
	
	@Override
	public void putAll(final Map map)
	{
		// Room for every incoming entry is reserved before the loop. Duplicate keys still go
		// through put, so the final size can be smaller than the reserved amount.
		ensureCapacity(size + map.size());
		for (final Object o : map.entrySet())
		{
			final Map.Entry entry = (Map.Entry) o;
			put(entry.getKey(), entry.getValue());
		}
	}
	
	@Override
	public Collection values()
	{
		final MapCollections collections = getEntryView();
		if (collections.values == null)
			collections.values = new ValuesCollection(collections);
		return collections.values;
	}
}
