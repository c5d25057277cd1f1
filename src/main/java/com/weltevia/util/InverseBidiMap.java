/*
 * Presents a wrapped BidiMap as the same mappings with keys and values swapped. It holds no data
 * of its own: every read and write turns into the opposite call on the wrapped map, so changes
 * made through either object show in both. The entry set is a live view. Its iterator walks the
 * wrapped map's entries and wraps each one so that getKey and getValue are exchanged.
 */
package com.weltevia.util;

import java.util.AbstractSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections.BidiMap;
import org.apache.commons.collections.MapIterator;
import org.apache.commons.collections.iterators.EntrySetMapIterator;

public class InverseBidiMap implements BidiMap
{
	/**
	 * The only state; inverseBidiMap() returns this same object rather than building a new one.
	 */
	private final BidiMap inverse;

	public InverseBidiMap(BidiMap inverse)
	{
		super();
		this.inverse = inverse;
	}

	public final void clear()
	{
		inverseBidiMap().clear();
	}

	public final boolean containsKey(Object key)
	{
		// A key of this view is a value of the wrapped map, so a key test becomes a value test
		// there.
		return inverseBidiMap().containsValue(key);
	}

	public final boolean containsValue(Object value)
	{
		return inverseBidiMap().containsKey(value);
	}

	public final boolean isEmpty()
	{
		return inverseBidiMap().isEmpty();
	}

	public final int size()
	{
		return inverseBidiMap().size();
	}

	public final Set values()
	{
		return inverseBidiMap().keySet();
	}

	public final Object remove(Object key)
	{
		// removeValue on the wrapped map drops the mapping whose value is key and returns its key,
		// which is this view's value.
		return inverseBidiMap().removeValue(key);
	}

	public final Object getKey(Object value)
	{
		return inverseBidiMap().get(value);
	}

	public final Object put(Object key, Object value)
	{
		// The old value is read before the put, because the wrapped put returns what was stored
		// under the new value, not under this key. Example: wrapped {1->"a"} is "a"->1 here;
		// put("a", 2) reads 1, then calls put(2, "a") on the wrapped map, and returns 1.
		Object oldValue = get(key);
		inverseBidiMap().put(value, key);
		return oldValue;
	}

	public final BidiMap inverseBidiMap()
	{
		return inverse;
	}

	public final Object removeValue(Object value)
	{
		return inverseBidiMap().remove(value);
	}

	public final Set keySet()
	{
		return (Set) inverseBidiMap().values();
	}

	public final MapIterator mapIterator()
	{
		// EntrySetMapIterator walks entrySet(), so iteration yields the swapped pairs.
		return new EntrySetMapIterator(this);
	}

	public final Object get(Object key)
	{
		return inverseBidiMap().getKey(key);
	}

	public final int hashCode()
	{
		return inverseBidiMap().hashCode();
	}

	private final Set entries = new AbstractSet()
	{
		public final int size()
		{
			return InverseBidiMap.this.size();
		}

		public final Iterator iterator()
		{
			return new Iterator()
			{
				// Created once per iterator() call, so each iterator has its own position in the
				// wrapped map.
				private final Iterator entryIterator = inverseBidiMap().entrySet()
						.iterator();

				public final boolean hasNext()
				{
					return entryIterator.hasNext();
				}

				public final void remove()
				{
					// Removes the current mapping from the wrapped map itself.
					entryIterator.remove();
				}

				public final Entry next()
				{
					return new Entry()
					{
						// Each next() builds a new entry that pulls exactly one entry from the
						// wrapped iterator. When that iterator is exhausted, its exception passes
						// straight through.
						private final Entry entry = (Entry) entryIterator.next();

						public final boolean equals(Object obj)
						{
							// Null-safe comparison of the swapped key and value against any
							// Map.Entry.
							return obj instanceof Entry
									&& (getKey() == null ? ((Entry) obj).getKey() == null : getKey().equals(((Entry) obj).getKey()))
									&& (getValue() == null ? ((Entry) obj).getValue() == null : getValue().equals(((Entry) obj).getValue()));
						}

						public final Object getKey()
						{
							return entry.getValue();
						}

						public final Object getValue()
						{
							return entry.getKey();
						}

						public final int hashCode()
						{
							// Under the Map.Entry contract the hash is key hash XOR value hash,
							// which stays the same when the two are swapped.
							return entry.hashCode();
						}

						public final Object setValue(Object aValue)
						{
							throw new UnsupportedOperationException(
									"Cannot set value");
						}
					};
				}
			};
		}
	};

	public final Set entrySet()
	{
		return entries;
	}

	public final boolean equals(Object obj)
	{
		// Any Map holding the same swapped mappings counts as equal.
		return obj instanceof Map && ((Map) obj).entrySet().equals(entrySet());
	}

	public final void putAll(Map map)
	{
		for (Iterator i = map.entrySet().iterator(); i.hasNext();)
		{
			Entry entry = (Entry) i.next();
			// Each pair is put into the wrapped map reversed, and no old values are collected.
			inverseBidiMap().put(entry.getValue(), entry.getKey());
		}
	}
}
