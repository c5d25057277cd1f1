/*
 * DefaultMapEntry whose setValue replaces the stored value and returns the previous one.
 */
package com.weltevia.util;

public class MutableMapEntry extends DefaultMapEntry
{
	public MutableMapEntry(Object key, Object value)
	{
		super(key, value);
	}
	
	public final Object setValue(Object newValue)
	{
		Object oldValue = value;
		value = newValue;
		return oldValue;
	}
}
