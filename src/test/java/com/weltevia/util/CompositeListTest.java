/*
 * Exercises a list that presents several component lists as one. Reads index across the
 * components, and inserts, sets and removes reach the component that holds the index, with empty
 * components taking no index.
 */
package com.weltevia.util;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.junit.Test;

public class CompositeListTest {
    @Test
    public void readsAndWritesGoToTheComponentLists() {
        List first = new ArrayList(Arrays.asList(new String[] {"a"}));
        List empty = new ArrayList();
        List last = new ArrayList(Arrays.asList(new String[] {"b", "c"}));
        // The empty middle list takes no index, so index 1 is 'b', the first element of last.
        CompositeList list = new CompositeList(Arrays.asList(new List[] {first, empty, last}));
        assertEquals(3, list.size());
        assertEquals("b", list.get(1));
        assertEquals("[a, b, c]", list.toString());
        // An index on the boundary of two components goes to the end of the earlier one, so 'x'
        // lands in first, not last; an add at size() goes to the last list.
        list.add(1, "x");
        list.add(0, "0");
        list.add(list.size(), "z");
        assertEquals("[0, a, x]", first.toString());
        assertEquals("[b, c, z]", last.toString());
        // The combined list is now [0, a, x, b, c, z], so index 4 is 'c' and index 3 is 'b', both
        // in last.
        assertEquals("c", list.set(4, "C"));
        assertEquals("b", list.remove(3));
        // Removing through the iterator must also remove from the component list, which leaves
        // last holding only 'z'.
        for (Iterator i = list.iterator(); i.hasNext();) {
            if ("C".equals(i.next())) i.remove();
        }
        assertEquals("[z]", last.toString());
        assertEquals(0, empty.size());
    }

    @Test(expected = IndexOutOfBoundsException.class)
    public void anIndexPastTheEndThrows() {
        new CompositeList(Arrays.asList(new List[] {new ArrayList(Arrays.asList(new String[] {"a"}))})).get(1);
    }
}
