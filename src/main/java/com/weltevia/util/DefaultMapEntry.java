package com.weltevia.util;

import java.util.Map;

/**
 * Map entry holding a key and a value, equal to any Map.Entry with the same pair. Its value cannot
 * be changed through setValue; MutableMapEntry allows that.
 */
public class DefaultMapEntry implements Map.Entry
{
	private final Object key;

	/**
	 * This field is not final and is visible in the package, so code there can change it even
	 * though setValue refuses.
	 */
	Object value;

	public DefaultMapEntry(Object key, Object value)
	{
		this.key = key;
		this.value = value;
	}

	public final Object getKey()
	{
		return key;
	}

	public final Object getValue()
	{
		return value;
	}

	public Object setValue(Object newValue)
	{
		throw new UnsupportedOperationException("Cannot set value");
	}

	public final boolean equals(Object obj)
	{
		return obj instanceof Map.Entry
				&& (key == null ? ((Map.Entry) obj).getKey() == null : key.equals(((Map.Entry) obj).getKey()))
				&& (value == null ? ((Map.Entry) obj).getValue() == null : value.equals(((Map.Entry) obj).getValue()));
	}

	/**
	 * The hash is the key hash XOR the value hash, with null counting as 0, so it matches any
	 * Map.Entry equal to this one.
	 */
	public final int hashCode()
	{
		return (key == null ? 0 : key.hashCode()) ^ (value == null ? 0 : value.hashCode());
	}

	public final String toString()
	{
		return key + "=" + value;
	}
}
