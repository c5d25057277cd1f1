/*
 * Ordered map that stores one entry object per key in an EnhancedListModel. Because of that, Swing
 * list listeners registered here are told about each change. Key lookups scan the list linearly. A
 * new key is appended, or inserted at a given index. An existing key keeps its position and only
 * has its entry replaced.
 */
package com.weltevia.util;

import java.util.AbstractMap;
import java.util.AbstractSet;
import java.util.Iterator;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;

import javax.swing.event.ListDataListener;

public class ListModelMap extends AbstractMap implements ListMap
{
	/**
	 * List order is map order; getKeyAt and getValueAt index straight into it.
	 */
	private final EnhancedListModel list = new EnhancedListModel();

	private EnhancedListModel list()
	{
		return list;
	}

	private final Set entrySetView = new AbstractSet()
	{
		public final Iterator iterator()
		{
			return new Iterator()
			{
				// Position of the element last returned; -1 before the first next().
				private int index = -1;

				private boolean nextCalled = false;

				public final boolean hasNext()
				{
					return index + 1 < list().size();
				}

				public final Map.Entry next()
				{
					if (!hasNext())
						throw new NoSuchElementException();
					nextCalled = true;
					return (Map.Entry) list().get(++index);
				}

				public final void remove()
				{
					if (index >= list().size())
						throw new IllegalStateException("Passed end of list");
					if (!nextCalled)
						throw new IllegalStateException("next() has not been called");
					// After removing, the position steps back one so that the element that moved
					// into this slot comes next. Example: after next() returns position 2, remove
					// deletes 2 and sets index to 1, so the following next() returns the element
					// that moved into 2.
					list().removeElementAt(index--);
					// Cleared so that a second remove without a new next() throws.
					nextCalled = false;
				}
			};
		}

		public final int size()
		{
			return list().size();
		}

		public final boolean contains(Object o)
		{
			return list().contains(o);
		}
	};

	public final Set entrySet()
	{
		return entrySetView;
	}

	public final Object put(Object key, Object value)
	{
		return putEntry(key, value, null);
	}

	public final Object put(int index, Object key, Object value)
	{
		// The index is boxed so that null can mean "append".
		return putEntry(key, value, new Integer(index));
	}

	private Object putEntry(Object key, Object value, Integer index)
	{
		// A fresh entry is always stored, even when only the value changes.
		DefaultMapEntry entry = new DefaultMapEntry(key, value);
		int keyIndex = indexOfKey(key);
		if (keyIndex == -1)
		{
			if (index == null)
				list().addElement(entry);
			else
				list().add(index, entry);
			// A new key returns null, as Map.put does.
			return null;
		}
		else
		{
			Object replaced = ((Map.Entry) list().get(keyIndex)).getValue();
			// For an existing key the index argument is ignored, and the entry stays where it was.
			list().set(keyIndex, entry);
			return replaced;
		}
	}

	public final int indexOfKey(Object key)
	{
		for (int x = 0; x < list().size(); x++)
		{
			// Null-safe key match; the first match wins, and -1 means the key is absent.
			if (key == null ? ((Map.Entry) list().get(x)).getKey() == null : key.equals(((Map.Entry) list().get(x)).getKey()))
				return x;
		}
		return -1;
	}

	public final boolean containsKey(Object key)
	{
		return indexOfKey(key) != -1;
	}

	public final void clear()
	{
		list().clear();
	}

	public final Object getKeyAt(int index)
	{
		return ((Map.Entry) list().get(index)).getKey();
	}

	public final Object getValueAt(int index)
	{
		return ((Map.Entry) list().get(index)).getValue();
	}
	
	public final void addListDataListener(ListDataListener l)
	{
		list().addListDataListener(l);
	}
	
	public final void removeListDataListener(ListDataListener l)
	{
		list().removeListDataListener(l);
	}
	
	public final ListDataListener[] getListDataListeners()
	{
		return list().getListDataListeners();
	}
}
