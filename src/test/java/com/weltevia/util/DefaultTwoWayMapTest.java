/*
 * Covers two-way maps in which each value belongs to at most one key. Putting a value under a new
 * key drops the old key, and replacing a key's value frees the old value. Removals through views
 * keep both directions in step. The last test checks InverseBidiMap over a commons-collections
 * DualHashBidiMap.
 */
package com.weltevia.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.commons.collections.BidiMap;
import org.apache.commons.collections.bidimap.DualHashBidiMap;
import org.junit.Test;

public class DefaultTwoWayMapTest {
    @Test
    public void putKeepsEachValueWithOneKey() {
        // Both constructors are run: the default one, and one given a forward and a reverse
        // HashMap.
        TwoWayMap[] maps = {new DefaultTwoWayMap(), new DefaultTwoWayMap(new HashMap(), new HashMap())};
        for (int i = 0; i < maps.length; i++) {
            TwoWayMap map = maps[i];
            map.put("1", "2");
            // '2' already belongs to '1', so this put removes key '1' instead of leaving two keys
            // on one value.
            map.put("5", "2");
            assertFalse(map.containsKey("1"));
            assertEquals("5", map.getKey("2"));
            // Replacing the value of '5' must also drop the reverse entry for '2'.
            map.put("5", "3");
            assertNull(map.getKey("2"));
            assertFalse(map.containsValue("2"));
            assertEquals("5", map.getKey("3"));
            Map equal = new HashMap();
            equal.put("5", "3");
            // Entries must compare equal to plain HashMap entries for entrySet().contains to find
            // them.
            assertTrue(map.entrySet().contains(equal.entrySet().iterator().next()));
            assertEquals("3", map.remove("5"));
            assertTrue(map.isEmpty());
        }
    }

    @Test
    public void removingThroughTheIteratorDropsTheReverseEntry() {
        DefaultTwoWayMap map = new DefaultTwoWayMap(new HashMap(), new HashMap());
        map.put("a", "1");
        map.put("b", "2");
        // Removing through the key set iterator must also remove the value-to-key entry, leaving
        // only the one for 'b'.
        for (Iterator i = map.keySet().iterator(); i.hasNext();) {
            if ("a".equals(i.next())) i.remove();
        }
        assertFalse(map.containsValue("1"));
        assertEquals(1, map.valueToKeyMap().size());
    }

    @Test
    public void putAllKeepsEachValueWithOneKey() {
        DefaultTwoWayMap map = new DefaultTwoWayMap(new HashMap(), new HashMap());
        map.put("a", "1");
        // putAll follows the same rule as put: '1' moves from 'a' to 'b', leaving a map equal to
        // {b=1}.
        map.putAll(Collections.singletonMap("b", "1"));
        assertEquals(Collections.singletonMap("b", "1"), map);
        map.putAll(Collections.singletonMap("b", "2"));
        assertNull(map.getKey("1"));
    }

    @Test
    public void inverseBidiMapSwapsKeysAndValues() {
        BidiMap bidi = new DualHashBidiMap();
        bidi.put("a", "1");
        bidi.put("b", "2");
        // The inverse view writes through to the backing map: put('1', 'c') replaces key 'a' with
        // 'c' there and returns the old 'a'.
        InverseBidiMap inverse = new InverseBidiMap(bidi);
        assertEquals("a", inverse.get("1"));
        assertEquals("2", inverse.getKey("b"));
        assertEquals("a", inverse.put("1", "c"));
        assertEquals("1", bidi.get("c"));
        assertFalse(bidi.containsKey("a"));
        Map expected = new HashMap();
        expected.put("1", "c");
        expected.put("2", "b");
        // Equality and hash code follow the Map contract, so the inverse equals a HashMap holding
        // the swapped pairs.
        assertEquals(inverse, expected);
        assertEquals(expected.hashCode(), inverse.hashCode());
        assertEquals("b", inverse.remove("2"));
        assertEquals(1, bidi.size());
    }
}
