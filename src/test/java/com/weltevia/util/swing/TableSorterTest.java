/*
 * Tests TableSorter, a TableModel placed between a DefaultTableModel and a JTable and driven by
 * clicks on the header it is attached to. The column helper reads a column in view order. The
 * click helper sends a MOUSE_CLICKED event just inside a column's header, with the given modifier
 * keys.
 */
package com.weltevia.util.swing;

import static org.junit.Assert.assertEquals;

import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.util.Comparator;

import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.JTableHeader;

import org.junit.Test;

public class TableSorterTest {

    private static String column(JTable table, int column) {
        StringBuilder s = new StringBuilder();
        for (int row = 0; row < table.getRowCount(); row++) {
            s.append(table.getValueAt(row, column)).append(' ');
        }
        return s.toString().trim();
    }

    private static void click(JTableHeader header, int column, int modifiers) {
        // The point lies 5 pixels inside the column's header rectangle, so the header maps the
        // click to that column.
        header.dispatchEvent(new MouseEvent(header, MouseEvent.MOUSE_CLICKED, 0, modifiers,
                                            header.getHeaderRect(column).x + 5, 5, 1, false));
    }

    @Test
    public void headerClicksSortUnsortAndCombineColumns() {
        DefaultTableModel model = new DefaultTableModel(new Object[][] {
                { "b", 10 }, { "a", 9 }, { "b", 2 }, { "c", 9 } }, new Object[] { "Letter", "Number" }) {
            // Declaring Integer for column 1 makes the numbers sort by value: 9 before 10, not
            // after it as text would.
            public Class getColumnClass(int column) {
                return column == 0 ? String.class : Integer.class;
            }
        };
        TableSorter sorter = new TableSorter(model);
        JTable table = new JTable(sorter);
        // Without the header attached, the clicks below would not reach the sorter.
        sorter.setTableHeader(table.getTableHeader());

        // Clicks on one column cycle through ascending, descending and back to model order, which
        // is 10 9 2 9.
        click(table.getTableHeader(), 1, 0);
        assertEquals("2 9 9 10", column(table, 1));
        click(table.getTableHeader(), 1, 0);
        assertEquals("10 9 9 2", column(table, 1));
        click(table.getTableHeader(), 1, 0);
        assertEquals("10 9 2 9", column(table, 1));

        // Shift goes straight to descending; Ctrl adds a column that breaks the ties.
        click(table.getTableHeader(), 0, InputEvent.SHIFT_DOWN_MASK);
        // Letters sort descending as c b b a. The two b rows (10 and 2) are then ordered by
        // ascending number, giving 9 2 10 9.
        click(table.getTableHeader(), 1, InputEvent.CTRL_DOWN_MASK);
        assertEquals("c b b a", column(table, 0));
        assertEquals("9 2 10 9", column(table, 1));

        // A comparator set for a class replaces the natural order; changed data is sorted again.
        sorter.setColumnComparator(Integer.class, new Comparator() {
            // Comparing as strings puts "10" before "2", and "2" before "9".
            public int compare(Object o1, Object o2) {
                return o1.toString().compareTo(o2.toString());
            }
        });
        // A plain click leaves only column 1 in the sort and moves it on to descending. Under
        // string order that gives 9 9 2 10.
        click(table.getTableHeader(), 1, 0);
        assertEquals("9 9 2 10", column(table, 1));
        // Model row 3 (c, 9) becomes 1. The view resorts at once, and "1" now sorts last.
        model.setValueAt(1, 3, 1);
        assertEquals("9 2 10 1", column(table, 1));
    }
}
