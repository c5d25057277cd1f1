/*
 * Presents a list of lists as one list laid end to end, so an overall index maps to a position
 * inside exactly one component list. Every indexed operation goes through findEntry, which walks
 * the component lists adding up their sizes until it reaches the one holding the index, then hands
 * the local offset to that list. No element is stored here: reads show the component lists'
 * current contents, and writes land in them.
 */
package com.weltevia.util;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class CompositeList extends AbstractList {

    private static final Logger logger = Logger.getLogger(CompositeList.class);

    /**
     * Each element is itself a List; their order fixes the overall order. The setter assigns the
     * reference without copying.
     */
    private List componentLists;

    public final List getComponentLists() {

        return componentLists;
    }

    public final void setComponentLists(List componentLists) {

        this.componentLists = componentLists;
    }

    public CompositeList() {

        this(new ArrayList());
    }

    public CompositeList(List componentLists) {

        setComponentLists(componentLists);
    }

    /**
     * Recomputed on every call by summing the component sizes.
     */
    public final int size() {

        int size = 0;
        for (Iterator it = getComponentLists().iterator(); it.hasNext();) {
            size += ((List) it.next()).size();
        }
        return size;
    }

    public final Object get(int index) {

        Map.Entry entry = findEntry(index);

        return ((List) entry.getKey()).get((Integer) entry.getValue());
    }

    /**
     * Index 0 always goes to the front of the first component list, so at least one component list
     * must exist. Any other index places the element right after element index-1, inside that
     * element's list. For example, with [a,b] and [c], add(2, x) finds b at offset 1 in the first
     * list and inserts at 2, giving [a,b,x] and [c].
     */
    public final void add(int index, Object o) {

        if (logger.isDebugEnabled()) {
            logger.debug("Adding " + o + " at " + index);
        }

        if (index == 0) {

            ((List) getComponentLists().get(0)).add(0, o);
        } else {

            Map.Entry entry = findEntry(index - 1);
            ((List) entry.getKey()).add(((Integer) entry.getValue()).intValue() + 1, o);
        }
    }

    public final Object remove(int index) {

        Map.Entry entry = findEntry(index);
        return ((List) entry.getKey()).remove(((Integer) entry.getValue()).intValue());
    }

    public final Object set(int index, Object o) {

        if (logger.isDebugEnabled()) {
            logger.debug("Setting " + index + " to " + o);
        }

        Map.Entry entry = findEntry(index);

        return ((List) entry.getKey()).set((Integer) entry.getValue(), o);
    }

    public final Iterator iterator() {

        return new Iterator() {

            private final Iterator componentIterator = getComponentLists().iterator();
            // Empty placeholder so the first hasNext() moves on to the first component list
            private Iterator currentIterator = new Iterator() {

                public final boolean hasNext() {
                    return false;
                }

                public final Object next() {
                    throw new RuntimeException("Should never reach this");
                }

                public final void remove() {
                    throw new RuntimeException("Should never reach this");
                }
            };

            public final boolean hasNext() {

                // A loop rather than a single test, so runs of empty component lists are skipped.
                while (!currentIterator.hasNext()) {

                    if (!componentIterator.hasNext()) {
                        return false;
                    }

                    currentIterator = ((List) componentIterator.next()).iterator();
                }

                return true;
            }

            public final Object next() {

                // Called for its side effect of moving on to the next non-empty component list;
                // once all are exhausted, the last list's iterator decides what next throws.
                hasNext();

                return currentIterator.next();
            }

            public final void remove() {
                currentIterator.remove();
            }
        };
    }

    public final void clear() {

        for (Iterator it = getComponentLists().iterator(); it.hasNext();) {
            ((List) it.next()).clear();
        }
    }

    /**
     * Finds the component list holding the given overall index, paired with the offset inside that list.
     */
    private Map.Entry findEntry(int index) {

        int start = 0;
        for (Iterator it = getComponentLists().iterator(); it.hasNext();) {

            final List list = (List) it.next();
            // Every skipped list leaves start no greater than index, so an empty list never
            // matches. Example: with [a,b], [] and [c,d,e], index 3 fails 0+2>3, then 2+0>3, then
            // matches 2+3>3 with offset 1, giving d.
            if ((start + list.size() > index)) {
                final int offset = index - start;
                // The returned entry is read-only. Both setValue overloads end in
                // UnsupportedOperationException, and the Object overload is there to satisfy the
                // raw Map.Entry interface.
                return new Map.Entry() {

                    public final List getKey() {
                        return list;
                    }

                    public final Integer getValue() {
                        return offset;
                    }

                    public final Integer setValue(Integer integer) {
                        throw new UnsupportedOperationException();
                    }

                    public final Object setValue(Object object) {
                        return setValue((Integer) object);
                    }
                };
            }

            start += list.size();
        }

        // Reached when index is at least the total size; building the message sums the sizes
        // again.
        throw new IndexOutOfBoundsException(index + " >= " + size());
    }
}
