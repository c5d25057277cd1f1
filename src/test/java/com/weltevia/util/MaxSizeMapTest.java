/*
 * Exercises MaxSizeMap, which caps a LinkedHashMap by dropping its oldest entries. Trimming
 * happens on wrapping, on put and putAll, and when the limit is lowered.
 */
package com.weltevia.util;

import static org.junit.Assert.assertEquals;

import java.util.LinkedHashMap;

import org.junit.Test;

public class MaxSizeMapTest {
	@Test
	public void theOldestEntriesAreEvicted() {
		LinkedHashMap backing = new LinkedHashMap();
		backing.put("a", "1");
		backing.put("b", "2");
		backing.put("c", "3");
		// Wrapping an oversized map trims it at once, removing 'a' from the backing map itself.
		MaxSizeMap map = new MaxSizeMap(backing, 2);
		assertEquals("[b, c]", map.keySet().toString());
		map.put("d", "4");
		assertEquals("[c, d]", map.keySet().toString());
		map.setMaxSize(3);
		map.put("e", "5");
		assertEquals(3, map.size());
		// Lowering the limit trims at once, keeping only the newest entry.
		map.setMaxSize(1);
		assertEquals("{e=5}", backing.toString());
	}

	@Test
	public void putAllEvictsAsPutDoes() {
		MaxSizeMap map = new MaxSizeMap(new LinkedHashMap(), 2);
		LinkedHashMap all = new LinkedHashMap();
		all.put("a", "1");
		all.put("b", "2");
		all.put("c", "3");
		map.putAll(all);
		assertEquals("[b, c]", map.keySet().toString());
	}
}
