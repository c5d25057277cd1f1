/*
 * Wraps a map and caps its size by removing entries in the wrapped keySet's iteration order until
 * the size fits. It trims at construction, after every put and putAll, and whenever maxSize is
 * lowered. Every other call goes straight to the wrapped map, so which entries go first depends on
 * that map's ordering.
 */
package com.weltevia.util;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class MaxSizeMap implements Map
{
	private final Map map;
	
	private final Map map()
	{
		return map;
	}
	
	/** 
	 * Once exceeded, entries are evicted in keySet().iterator() order.
	 */
	private int maxSize;

	public final int getMaxSize()
	{
		return maxSize;
	}

	public final void setMaxSize(int maxSize)
	{
		int oldMaxSize = this.maxSize;
		this.maxSize = maxSize;
		// Only a smaller limit trims the map; raising it does nothing.
		if (oldMaxSize > getMaxSize())
			evictExcess();
	}

	public MaxSizeMap(Map map, int maxSize)
	{
		super();
		this.map = map;
		this.maxSize = maxSize;
		// The map passed in may already be over the limit, so it is trimmed at once.
		evictExcess();
	}

	public final int size()
	{
		return map().size();
	}

	public final boolean isEmpty()
	{
		return map().isEmpty();
	}

	public final boolean containsKey(Object key)
	{
		return map().containsKey(key);
	}

	public final boolean containsValue(Object value)
	{
		return map().containsValue(value);
	}

	public final Object get(Object key)
	{
		return map().get(key);
	}

	public final Object remove(Object key)
	{
		return map().remove(key);
	}

	public final void clear()
	{
		map().clear();
	}

	public final Set keySet()
	{
		return map().keySet();
	}

	public final Collection values()
	{
		return map().values();
	}

	public final Set entrySet()
	{
		return map().entrySet();
	}

	public final boolean equals(Object o)
	{
		return map().equals(o);
	}

	public final int hashCode()
	{
		return map().hashCode();
	}

	public synchronized final Object put(Object key, Object value)
	{
		try
		{
			return map().put(key, value);
		}
		finally
		{
			// Trimming runs in finally, after the old value is fetched. The entry just added can
			// itself be removed if it comes first in iteration. Example: maxSize 2 with a, b in
			// insertion order; putting c gives size 3, and a is removed.
			evictExcess();
		}
	}

	/**
	 * Evicts as put does.
	 */
	public synchronized final void putAll(Map map)
	{
		map().putAll(map);
		evictExcess();
	}

	private void evictExcess()
	{
		// The loop stops when the size fits or the keys run out, so a maxSize of 0 or less empties
		// the map.
		for (Iterator i = keySet().iterator(); i.hasNext() && size() > getMaxSize();)
		{
			i.next();
			i.remove();
		}
	}
}
