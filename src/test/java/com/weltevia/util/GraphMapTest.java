/*
 * Drives GraphMap, a map keyed by (source, target) entries whose values are edge labels. The map
 * is mirrored in a JGraph DefaultGraphModel as vertex and edge cells, and is also a table model
 * with one row and one column per vertex. A put adds any missing vertices and an edge. Removing an
 * edge drops the vertices it leaves without edges. getPotentialDestinations gives each vertex the
 * set it reaches along edges.
 */
package com.weltevia.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

import org.jgraph.graph.DefaultGraphModel;
import org.junit.Test;

public class GraphMapTest {
    /**
     * Each test gets a fresh map over an empty DefaultGraphModel.
     */
    private final GraphMap map = new GraphMap(new DefaultGraphModel());

    /**
     * Counts the top-level cells of the model; each vertex and each edge counts as one root.
     */
    private int roots() {
        return DefaultGraphModel.getRoots(map.getModel()).length;
    }

    @Test
    public void edgesAreDrawnAndRemovedWithTheirVertices() {
        map.put(new DefaultMapEntry("a", "b"), "x");
        map.put(new DefaultMapEntry("b", "c"), "y");
        // Vertices a, b and c plus two edges make five roots.
        assertEquals(5, roots());
        // Putting an existing key relabels the edge and returns the old label without adding
        // cells.
        assertEquals("x", map.put(new DefaultMapEntry("a", "b"), "z"));
        assertEquals(5, roots());
        assertEquals("z", map.get(new DefaultMapEntry("a", "b")));
        map.remove(new DefaultMapEntry("b", "c"));
        // a, b and the edge between them
        assertEquals(3, roots());
    }

    @Test
    public void anEdgeValueIsNotTakenForAVertex() {
        map.put(new DefaultMapEntry(1, 2), 3);
        // 3 is already an edge label when it becomes a vertex here, and the two must stay separate
        // cells.
        map.put(new DefaultMapEntry(3, 1), 5);
        // vertices 1, 2, 3 and two edges
        assertEquals(5, roots());
        map.remove(new DefaultMapEntry(3, 1));
        assertEquals(3, roots());
    }

    @Test
    public void potentialDestinationsFollowEdgesTransitively() {
        map.put(new DefaultMapEntry("a", "b"), "x");
        map.put(new DefaultMapEntry("b", "c"), "y");
        map.put(new DefaultMapEntry("d", "a"), "w");
        Map expected = new HashMap();
        expected.put("a", new HashSet(Arrays.asList(new String[] {"b", "c"})));
        expected.put("b", new HashSet(Arrays.asList(new String[] {"c"})));
        expected.put("d", new HashSet(Arrays.asList(new String[] {"a", "b", "c"})));
        // Reachability is transitive: d reaches a directly, and b and c through a. c has no
        // outgoing edges, so it gets no entry.
        assertEquals(expected, map.getPotentialDestinations());
        // d now reaches four vertices while only three have outgoing edges
        map.put(new DefaultMapEntry("b", "e"), "v");
        // e is reached only through b, yet d's set grows to a, b, c and e.
        assertEquals(4, ((Set) map.getPotentialDestinations().get("d")).size());
    }

    @Test
    public void tableShowsEdgeValuesBetweenVertices() {
        final List events = new ArrayList();
        map.addTableModelListener(new TableModelListener() {
            public void tableChanged(TableModelEvent e) {
                events.add(e);
            }
        });
        map.put(new DefaultMapEntry("a", "b"), "x");
        map.put(new DefaultMapEntry("b", "c"), "y");
        // Rows and columns are the vertices a, b and c in that order, so column 2 is 'c'.
        assertEquals(3, map.getColumnCount());
        assertEquals("c", map.getColumnName(2));
        // The row is the source and the column the target: cell (b, c) holds 'y', while (c, b) has
        // no edge.
        assertEquals("y", map.getValueAt(1, 2));
        assertNull(map.getValueAt(2, 1));
        // Setting a cell adds an edge from the row vertex c to the column vertex a.
        map.setValueAt("v", 2, 0);
        assertEquals("v", map.get(new DefaultMapEntry("c", "a")));
        // One event for each put and one for setValueAt.
        assertEquals(3, events.size());
        // both vertices are known: only the cell (c, a) changed
        assertEquals(2, ((TableModelEvent) events.get(2)).getFirstRow());
        assertEquals(0, ((TableModelEvent) events.get(2)).getColumn());
    }

    @Test
    public void removingThroughTheIteratorNamesTheCellInColumnOrder() {
        // With a reversed comparator the vertices order as c, b, a, and the table indices follow
        // that order.
        map.setVertexComparator(Collections.reverseOrder());
        map.put(new DefaultMapEntry("c", "b"), "x");
        map.put(new DefaultMapEntry("b", "a"), "y");
        map.put(new DefaultMapEntry("a", "c"), "z");
        final List events = new ArrayList();
        map.addTableModelListener(new TableModelListener() {
            public void tableChanged(TableModelEvent e) {
                events.add(e);
            }
        });
        // The first entry removed through the iterator must fire an event that names its own cell.
        Iterator i = map.entrySet().iterator();
        i.next();
        i.remove();
        // columns c, b, a: the cell (c, b) is row 0, column 1
        assertEquals(0, ((TableModelEvent) events.get(0)).getFirstRow());
        assertEquals(1, ((TableModelEvent) events.get(0)).getColumn());
    }
}
