package com.weltevia.util;

import java.util.Map;

/**
 * Map that also looks keys up by their value.
 */
public interface TwoWayMap extends Map {
    /**
     * The key mapped to the value, or null if the value is not held.
     */
    public Object getKey(Object value);
}
