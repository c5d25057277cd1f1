/*
 * Tests TableListModel, which shows one column of a TableModel as a list and turns table events
 * into list events. The listener logs each event as a sign followed by its first index, so the
 * whole order of events is checked with one string.
 */
package com.weltevia.util.swing;

import static org.junit.Assert.assertEquals;

import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.table.DefaultTableModel;

import org.junit.Test;

public class TableListModelTest {

    @Test
    public void showsOneColumnAndPassesOnItsChanges() {
        DefaultTableModel table = new DefaultTableModel(new Object[][] { { "a", "x" }, { "b", "y" } },
                                                        new Object[] { "Name", "Other" });
        TableListModel list = new TableListModel(table, 0);
        final StringBuilder events = new StringBuilder();
        list.addListDataListener(new ListDataListener() {
            public void intervalAdded(ListDataEvent e) {
                events.append("+").append(e.getIndex0());
            }

            public void intervalRemoved(ListDataEvent e) {
                events.append("-").append(e.getIndex0());
            }

            public void contentsChanged(ListDataEvent e) {
                events.append("~").append(e.getIndex0());
            }
        });

        // The new row lands at index 2, which is logged as +2.
        table.addRow(new Object[] { "c", "z" });
        // This edit is in column 1, not the column shown, so it must produce no list event.
        table.setValueAt("w", 0, 1);
        // An edit in the shown column at row 1 is logged as ~1.
        table.setValueAt("B", 1, 0);
        // Removing row 0 is logged as -0, and the former row 1 ("B", "y") becomes element 0.
        table.removeRow(0);
        assertEquals("+2~1-0", events.toString());
        assertEquals(2, list.getSize());
        assertEquals("B", list.getElementAt(0));

        // After switching to column 1, the same row now shows its other cell, "y".
        list.setColumnIndex(1);
        assertEquals("y", list.getElementAt(0));
    }
}
