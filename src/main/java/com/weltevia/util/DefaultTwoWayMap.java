/*
 * Stores key-value pairs in a required forward map and, when a second map is supplied, mirrors
 * them into a reverse map from value to key. put keeps values unique by evicting whichever other
 * key already holds the value. remove, clear and the iterators of all three views also drop the
 * matching reverse entry. keySet and values iterate through entrySet, so their removals reuse its
 * reverse-map cleanup. Assertions, active only when enabled, check that the two maps agree on size
 * and membership, and main prints a short series of puts.
 */
package com.weltevia.util;

import java.util.AbstractSet;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.ConsoleAppender;
import org.apache.log4j.Logger;
import org.apache.log4j.SimpleLayout;

/**
 * Keeps a key-to-value map and, optionally, a value-to-key map so getKey is a direct lookup.
 * Without the reverse map, reverse lookups scan every entry. Each value belongs to at most one key.
 */
public class DefaultTwoWayMap implements TwoWayMap {

    private static final Logger logger = Logger.getLogger(TwoWayMap.class);

    /**
     * Always present; size, get, equality, toString and iteration all read only this map.
     */
    private final Map keyToValue;
    /**
     * May be null, in which case every reverse lookup falls back to scanning keyToValue.
     */
    private final Map valueToKey;

    final Map keyToValueMap() {

        return keyToValue;
    }

    final Map valueToKeyMap() {

        return valueToKey;
    }

    public DefaultTwoWayMap() {

        this(new HashMap());
    }

    public DefaultTwoWayMap(int size) {

        this(new HashMap(size));
    }

    /**
     * Can use any map implementation. Uses HashMap if no map specified.
     */
    public DefaultTwoWayMap(Map keyToValue) {

        this(keyToValue, null);
    }

    /**
     * Can use any map implementation.
     * <p/>
     * Will use both maps if provided.
     */
    public DefaultTwoWayMap(Map keyToValue, Map valueToKey) {

        if (keyToValue == null) {
            throw new NullPointerException("Key to val map cannot be null.");
        }

        this.keyToValue = keyToValue;
        this.valueToKey = valueToKey;
    }

    public final int size() {

        final int size = keyToValueMap().size();
        assert valueToKeyMap() == null || valueToKeyMap().size() == size;
        return size;
    }

    public final boolean containsKey(Object key) {

        final boolean containsKey = keyToValueMap().containsKey(key);
        // Checks the reverse map's values, which are the keys, so both maps must agree on whether
        // the key is present.
        assert valueToKeyMap() == null || valueToKeyMap().containsValue(key) == containsKey;
        return containsKey;
    }

    public final boolean isEmpty() {

        final boolean empty = keyToValueMap().isEmpty();
        assert valueToKeyMap() == null || valueToKeyMap().isEmpty() == empty;
        return empty;
    }

    public final Object get(Object key) {

        return keyToValueMap().get(key);
    }

    public final boolean equals(Object o) {
        return keyToValueMap().equals(o);
    }

    public final int hashCode() {

        return keyToValueMap().hashCode();
    }

    public final void clear() {

        keyToValueMap().clear();
        if (valueToKeyMap() != null) {
            valueToKeyMap().clear();
        }
    }

    public final boolean containsValue(Object o) {

        // With the reverse map this is a key lookup; without it, a scan of the forward values.
        return (valueToKeyMap() == null) ? keyToValueMap().containsValue(o) : valueToKeyMap().containsKey(o);
    }

    /**
     * Example: starting from {1=2}, put(2, 2) finds value 2 held by key 1 and removes key 1 from
     * both maps. It then stores 2=2, leaving {2=2}, and returns null because key 2 was new.
     */
    public final Object put(Object keyIn, Object valIn) {

        if (containsValue(valIn)) {

            Object keyExist = getKey(valIn);
            // Null-safe equality; if the value already sits under keyIn, nothing is evicted.
            if (!(keyExist == null ? keyExist == keyIn : keyExist.equals(keyIn))) {

                if (logger.isDebugEnabled()) {
                    logger.debug(valIn + " exists with " + keyExist);
                }

                keyToValueMap().remove(keyExist);

                if (valueToKeyMap() != null) {
                    valueToKeyMap().remove(valIn);
                }
            }
        }

        if (valueToKeyMap() != null) {
            // Drop the reverse entry of the value this key is about to replace
            if (keyToValueMap().containsKey(keyIn)) {
                // Example: with {2=2}, put(2, 3) removes reverse entry 2, adds 3 to 2, and the
                // forward put returns the old value 2.
                valueToKeyMap().remove(keyToValueMap().get(keyIn));
            }
            valueToKeyMap().put(valIn, keyIn);
        }

        return keyToValueMap().put(keyIn, valIn);
    }

    /**
     * Goes through put for each pair, so values stay unique.
     */
    public final synchronized void putAll(Map map) {

        for (Iterator it = map.entrySet().iterator(); it.hasNext();) {

            Map.Entry entry = (Map.Entry) it.next();
            put(entry.getKey(), entry.getValue());
        }
    }

    public final Object remove(Object key) {

        // Checked first so the reverse map is touched only for keys that exist; a key mapped to
        // null returns null, just as an absent key does.
        if (!keyToValueMap().containsKey(key)) {
            return null;
        }

        Object value = keyToValueMap().remove(key);
        if (valueToKeyMap() != null) {
            valueToKeyMap().remove(value);
        }

        return value;
    }

    public final Set entrySet() {

        return new AbstractSet() {

            public final Iterator iterator() {

                return new Iterator() {

                    private final Iterator entryIterator = keyToValueMap().entrySet().iterator();
                    // Remembers the value of the entry last returned, so remove can drop its
                    // reverse entry after the forward entry is gone.
                    private Object lastValue = null;

                    public final boolean hasNext() {
                        return entryIterator.hasNext();
                    }

                    public final Map.Entry next() {

                        Map.Entry entry = (Map.Entry) entryIterator.next();
                        lastValue = entry.getValue();
                        return entry;
                    }

                    public final void remove() {

                        // The forward iterator's own rule that next must come before remove is
                        // applied before the reverse map changes.
                        entryIterator.remove();

                        if (valueToKeyMap() != null) {
                            valueToKeyMap().remove(lastValue);
                        }
                    }
                };
            }

            public final int size() {
                return DefaultTwoWayMap.this.size();
            }

            public final boolean contains(Object object) {

                if (!(object instanceof Map.Entry)) return false;
                final Map.Entry entry = (Map.Entry) object;
                final Object value = get(entry.getKey());
                // containsKey is needed because get returns null both for an absent key and for a
                // key mapped to null.
                return containsKey(entry.getKey()) && (value == null ? entry.getValue() == null : value.equals(entry.getValue()));
            }
        };
    }

    public final Set keySet() {

        return new AbstractSet() {

            public final Iterator iterator() {

                return new Iterator() {

                    // Goes through the entry view so that remove reuses its reverse-map cleanup.
                    private final Iterator entryIterator = entrySet().iterator();

                    public final boolean hasNext() {
                        return entryIterator.hasNext();
                    }

                    public final Object next() {
                        return ((Map.Entry) entryIterator.next()).getKey();
                    }

                    public final void remove() {
                        entryIterator.remove();
                    }
                };
            }

            public final int size() {
                return DefaultTwoWayMap.this.size();
            }

            public final boolean contains(Object object) {

                return containsKey(object);
            }
        };
    }

    public final Set values() {

        return new AbstractSet() {

            public final Iterator iterator() {

                return new Iterator() {

                    private final Iterator entryIterator = entrySet().iterator();

                    public final boolean hasNext() {
                        return entryIterator.hasNext();
                    }

                    public final Object next() {
                        return ((Map.Entry) entryIterator.next()).getValue();
                    }

                    public final void remove() {
                        entryIterator.remove();
                    }
                };
            }

            public final int size() {
                // Each value belongs to one key, so the value count equals the key count.
                return DefaultTwoWayMap.this.size();
            }

            public final boolean contains(Object object) {
                return containsValue(object);
            }
        };
    }

    public final Object getKey(Object valIn) {

        // Returns null both when the value is absent and when it is held by a null key.
        if (!containsValue(valIn)) {
            return null;
        }

        if (valueToKeyMap() != null) {

            return valueToKeyMap().get(valIn);
        } else {

            // Linear scan in the forward map's iteration order; since put keeps values unique, at
            // most one entry can match.
            for (Iterator it = entrySet().iterator(); it.hasNext();) {

                Map.Entry entry = (Map.Entry) it.next();

                if (valIn == null ? entry.getValue() == null : valIn.equals(entry.getValue())) {
                    return entry.getKey();
                }
            }
        }
        // Reached only if containsValue reported the value but the scan found no entry holding it.
        throw new RuntimeException("Cannot find value that map claims to contain");
    }

    public final String toString() {

        return keyToValueMap().toString();
    }

    /**
     * Uses a Hashtable in both directions, so null keys or values would be rejected. The list is a
     * fixed-size view over pair, so printing it shows the pair about to be put.
     */
    public static final void main(String[] args) {

        Logger.getRootLogger().addAppender(new ConsoleAppender(new SimpleLayout(), "System.out"));
        DefaultTwoWayMap map = new DefaultTwoWayMap(new Hashtable(), new Hashtable());
        Object[] pair = {null, null};
        List list = Arrays.asList(pair);
        System.out.println(map);
        pair[0] = "1";
        pair[1] = "2";
        System.out.println(list);
        map.put(pair[0], pair[1]);
        System.out.println(map);
        pair[0] = "2";
        pair[1] = "2";
        System.out.println(list);
        // Value 2 is held by key 1, so key 1 is evicted, leaving {2=2}.
        map.put(pair[0], pair[1]);
        System.out.println(map);

        pair[0] = "4";
        pair[1] = "5";
        System.out.println(list);
        map.put(pair[0], pair[1]);
        System.out.println(map);


        pair[0] = "5";
        pair[1] = "1";
        System.out.println(list);
        // Neither key 5 nor value 1 is present, so this simply adds 5=1; the map then holds 2=2,
        // 4=5 and 5=1.
        map.put(pair[0], pair[1]);
        System.out.println(map);

    }
}
