/*
 * Checks ListModelMap, an insertion-ordered map that is also a list model. It fires a
 * ListDataEvent at the entry's index for each addition, value change and removal.
 */
package com.weltevia.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

import org.junit.Test;

public class ListModelMapTest {
	@Test
	public void changesKeepTheirPlaceAndFireListEvents() {
		final List events = new ArrayList();
		ListModelMap map = new ListModelMap();
		map.addListDataListener(new ListDataListener() {
			public void intervalAdded(ListDataEvent e) {
				events.add("added " + e.getIndex0());
			}
			public void intervalRemoved(ListDataEvent e) {
				events.add("removed " + e.getIndex0());
			}
			public void contentsChanged(ListDataEvent e) {
				events.add("changed " + e.getIndex0());
			}
		});
		assertNull(map.put("a", "1"));
		map.put("b", "2");
		// Inserts 'c' at index 0, ahead of the existing keys.
		map.put(0, "c", "3");
		// Replacing the value of 'a' keeps its place, now index 1, and fires a change there.
		assertEquals("1", map.put("a", "9"));
		assertEquals("{c=3, a=9, b=2}", map.toString());
		assertEquals(2, map.indexOfKey("b"));
		assertEquals("9", map.get("a"));
		for (Iterator i = map.entrySet().iterator(); i.hasNext();) {
			i.next();
			i.remove();
		}
		assertEquals(0, map.size());
		// Each iterator removal takes the current first entry, so all three removals report index
		// 0.
		assertEquals("[added 0, added 1, added 0, changed 1, removed 0, removed 0, removed 0]", events.toString());
	}
}
