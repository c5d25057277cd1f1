/*
 * Tests TreeTableSorter, a layer between a tree table model and a JTreeTable that sorts children
 * when a header column is clicked. Model is a flat tree of leaves under "r", and its column 1
 * holds each leaf's length. Its add and remove fire tree events that the sorter must map to view
 * positions. rows reads column 0 in view order, with the root hidden so that only the leaves
 * appear.
 */
package com.weltevia.util.swing;

import static org.junit.Assert.assertEquals;

import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.table.JTableHeader;

import org.junit.Test;

public class TreeTableSorterTest {

    /** Root "r" with the given leaves; column 1 holds a leaf's length. */
    static class Model extends AbstractTreeTableModel {
        /**
         * These are the root's children in model order. getChild ignores its parent argument
         * because only the root has children, as getChildCount shows.
         */
        final List children = new ArrayList();

        Model(String... leaves) {
            super("r");
            children.addAll(Arrays.asList(leaves));
        }

        public int getColumnCount() {
            return 2;
        }

        public String getColumnName(int column) {
            return column == 0 ? "Name" : "Length";
        }

        public Object getValueAt(Object node, int column) {
            return column == 0 ? node : Integer.valueOf(node.toString().length());
        }

        public Object getChild(Object parent, int index) {
            return children.get(index);
        }

        public int getChildCount(Object parent) {
            return parent == getRoot() ? children.size() : 0;
        }

        void add(String leaf) {
            children.add(leaf);
            // The event gives the leaf's model index, always the last one, and leaves it to the
            // sorter to find the view position.
            fireTreeNodesInserted(this, new Object[] { getRoot() }, new int[] { children.size() - 1 },
                                  new Object[] { leaf });
        }

        void remove(int index) {
            Object leaf = children.remove(index);
            // The model index is read before the leaf is removed from the list and goes into the
            // event with the removed leaf.
            fireTreeNodesRemoved(this, new Object[] { getRoot() }, new int[] { index }, new Object[] { leaf });
        }
    }

    static void click(JTableHeader header, int column) {
        header.dispatchEvent(new MouseEvent(header, MouseEvent.MOUSE_CLICKED, 0, 0,
                                            header.getHeaderRect(column).x + 5, 5, 1, false));
    }

    private static String rows(JTreeTable table) {
        StringBuilder s = new StringBuilder();
        for (int row = 0; row < table.getRowCount(); row++) {
            s.append(table.getValueAt(row, 0)).append(' ');
        }
        return s.toString().trim();
    }

    @Test
    public void sortsByClickedColumnAndKeepsOrderOnInsert() {
        Model model = new Model("ccc", "a", "dddd", "bb");
        TreeTableSorter sorter = new TreeTableSorter(model);
        JTreeTable table = new JTreeTable(sorter);
        // With the root hidden, each row is one leaf.
        table.getTree().setRootVisible(false);
        sorter.setTableHeader(table.getTableHeader());
        // Before any click the view keeps model order.
        assertEquals("ccc a dddd bb", rows(table));

        // The first click sorts by length ascending, the second descending.
        click(table.getTableHeader(), 1);
        assertEquals("a bb ccc dddd", rows(table));
        click(table.getTableHeader(), 1);
        assertEquals("dddd ccc bb a", rows(table));

        model.add("eeeee");
        model.add("ff");
        // While sorted descending, eeeee (length 5) goes to the top. ff (length 2) ties with bb
        // and is placed after it.
        assertEquals("eeeee dddd ccc bb ff a", rows(table));

        // A third click turns sorting off, showing model order with both new leaves at the end.
        click(table.getTableHeader(), 1);
        assertEquals("ccc a dddd bb eeeee ff", rows(table));
    }

    @Test
    public void removedChildrenLeaveFromTheirViewPositions() {
        Model model = new Model("ccc", "a", "dddd", "bb");
        TreeTableSorter sorter = new TreeTableSorter(model);
        JTreeTable table = new JTreeTable(sorter);
        table.getTree().setRootVisible(false);
        sorter.setTableHeader(table.getTableHeader());
        click(table.getTableHeader(), 1);
        assertEquals("a bb ccc dddd", rows(table));
        // Model index 3 is "bb", shown at view row 1, and it must leave from that row.
        model.remove(3);
        assertEquals("a ccc dddd", rows(table));
        // Model index 2 now holds "dddd", the last row in the view.
        model.remove(2);
        assertEquals("a ccc", rows(table));
    }
}
