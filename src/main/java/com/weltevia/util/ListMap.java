package com.weltevia.util;

import java.util.Map;

/**
 * Map whose entries also have positions, so pairs can be inserted at an index and keys looked up
 * by index.
 */
public interface ListMap extends Map
{
	/**
	 * Associates the specified value with the specified key in this map (optional operation). If the map previously contained a mapping for this key, the old
	 * value is replaced by the specified value. (A map m is said to contain a mapping for a key k if and only if m.containsKey(k) would return true.)
	 * 
	 * Includes ListMap provision to specify an index to insert the key/value pair.
	 * 
	 * @param index
	 *            ListMap provision to specify an index to insert the key/value pair.
	 * @param key
	 *            key with which the specified value is to be associated.
	 * @param value
	 *            value to be associated with the specified key.
	 * @return previous value associated with specified key, or null if there was no mapping for key. (A null return can also indicate that the map previously
	 *         associated null with the specified key, if the implementation supports null values.)
	 * @throws UnsupportedOperationException
	 *             if the put operation is not supported by this map.
	 * @throws ClassCastException
	 *             if the class of the specified key or value prevents it from being stored in this map.
	 * @throws IllegalArgumentException
	 *             if some aspect of this key or value prevents it from being stored in this map.
	 * @throws NullPointerException
	 *             if this map does not permit null keys or values, and the specified key or value is null.
	 */
	public Object put(int index, Object key, Object value);

	/**
	 * Position of key, or -1 if absent.
	 */
	public int indexOfKey(Object key);

	/**
	 * Key stored at position index.
	 */
	public Object getKeyAt(int index);

}
