/*
 * Wraps a table model and shows its rows in sorted order without reordering the model: getValueAt,
 * setValueAt and isCellEditable map each view row through an index array that is built lazily,
 * while column calls pass straight through. The sort keys live in a list of {column, status} pairs
 * that the header click listener and setSortingStatus edit. Every edit drops the index array,
 * fires a data change and repaints the header. A change in the wrapped model also drops the array,
 * so it is rebuilt on the next row access. Header clicks and arrows work only after setTableHeader
 * is called.
 */
package com.weltevia.util.swing;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;

/**
 * Shows the rows of a table model sorted by one or more columns. A click on a column header sorts
 * by that column alone, going from unsorted to ascending to descending and back (with Shift the
 * other way); with Ctrl the column is added to the columns already sorted by. The header shows an
 * arrow on each sorted column.
 */
public class TableSorter extends AbstractTableModel {

    /**
     * Values of one Comparable class compare by their natural order, all others by their text.
     */
    private static final Comparator DEFAULT_COMPARATOR = new Comparator() {
        // Values of the same Comparable class use compareTo; mixed classes, nulls and
        // non-Comparables compare as text, where null becomes "null". So Integer 10 against
        // Integer 9 gives a positive result, but Integer 10 against Long 9 compares "10" with "9"
        // and gives a negative one.
        public final int compare(final Object o1, final Object o2) {
            if (o1 instanceof Comparable && o2 != null && o1.getClass() == o2.getClass()) {
                return ((Comparable) o1).compareTo(o2);
            }
            return String.valueOf(o1).compareTo(String.valueOf(o2));
        }
    };

    /**
     * The row order of the wrapped model is left as it is; only the view order is derived from it.
     */
    private final TableModel tableModel;

    /**
     * Null until setTableHeader is called; the header click listener uses it to find the clicked
     * column.
     */
    private JTableHeader tableHeader;

    /**
     * The sorted columns, each as {column, status}, in the order they were chosen.
     */
    private final List sortingColumns = new ArrayList();

    /**
     * Comparators keyed by the exact Class the wrapped model reports for a column; see
     * getComparator.
     */
    private final Map columnComparators = new HashMap();

    /**
     * The model row shown at each view row; null until needed after a change.
     */
    private Integer[] viewToModel;

    /**
     * Compares two model row indices by each sorting column in priority order. The first column
     * that differs decides, and a status of -1 flips the sign for descending; rows equal on all
     * columns give 0.
     */
    private final Comparator rowComparator = new Comparator() {
        public final int compare(final Object row1, final Object row2) {
            for (Iterator i = sortingColumns.iterator(); i.hasNext();) {
                final int[] sorting = (int[]) i.next();
                final int comparison = getComparator(sorting[0]).compare(
                        tableModel.getValueAt(((Integer) row1).intValue(), sorting[0]),
                        tableModel.getValueAt(((Integer) row2).intValue(), sorting[0]));
                if (comparison != 0) {
                    return sorting[1] * comparison;
                }
            }
            return 0;
        }
    };

    private final MouseAdapter headerListener = new MouseAdapter() {
        public final void mouseClicked(final MouseEvent e) {
            // getColumnIndexAtX gives -1 for a click to the right of the last column, and that
            // click is ignored.
            final int viewColumn = tableHeader.getColumnModel().getColumnIndexAtX(e.getX());
            if (viewColumn < 0) {
                return;
            }
            // Columns may be reordered in the view, so the sort key is the model index.
            final int column = tableHeader.getColumnModel().getColumn(viewColumn).getModelIndex();
            // The next status is read before cancelSorting clears the list; otherwise a plain
            // click would always start from 0 and could never reach descending.
            final int status = getSortingStatus(column) + (e.isShiftDown() ? -1 : 1);
            // Without Ctrl the clicked column becomes the only sort key. With Ctrl the other keys
            // stay, and setSortingStatus moves this column to the lowest priority.
            if (!e.isControlDown()) {
                cancelSorting();
            }
            // Keeps the status in -1, 0, 1: 2 wraps to -1 and -2 to 1.
            setSortingStatus(column, (status + 4) % 3 - 1);
        }
    };

    /**
     * The listener below makes any change in the wrapped model invalidate the row mapping.
     */
    public TableSorter(final TableModel tableModel) {
        this.tableModel = tableModel;
        tableModel.addTableModelListener(new TableModelListener() {
            public final void tableChanged(final TableModelEvent e) {
                viewToModel = null;
                // A HEADER_ROW event means the structure changed, so the column indices in the
                // sort keys may no longer fit and sorting is dropped.
                if (e.getFirstRow() == TableModelEvent.HEADER_ROW) {
                    cancelSorting();
                }
                // Unsorted, rows keep their indices and the event passes on as it is.
                if (sortingColumns.isEmpty()) {
                    fireTableChanged(new TableModelEvent(TableSorter.this, e.getFirstRow(), e.getLastRow(),
                                                         e.getColumn(), e.getType()));
                }
                else {
                    // While sorted, the event's row indices are model rows that do not match view
                    // rows, so the whole table is reported as changed.
                    fireTableDataChanged();
                }
            }
        });
    }

    /**
     * Moves the click listener from the old header to the new one and wraps the new header's
     * default renderer so that sorted columns show an arrow.
     */
    public void setTableHeader(final JTableHeader tableHeader) {
        if (this.tableHeader != null) {
            this.tableHeader.removeMouseListener(headerListener);
        }
        this.tableHeader = tableHeader;
        if (tableHeader != null) {
            tableHeader.addMouseListener(headerListener);
            // The captured renderer still draws each cell; the wrapper only adds the icon.
            final TableCellRenderer renderer = tableHeader.getDefaultRenderer();
            tableHeader.setDefaultRenderer(new TableCellRenderer() {
                public final Component getTableCellRendererComponent(final JTable table, final Object value,
                                                                     final boolean isSelected, final boolean hasFocus,
                                                                     final int row, final int column) {
                    final Component component = renderer.getTableCellRendererComponent(
                            table, value, isSelected, hasFocus, row, column);
                    // Only renderers that return a JLabel get the arrow, and their text is placed
                    // to the left of it.
                    if (component instanceof JLabel) {
                        // The renderer receives a view column index, which is converted to a model
                        // index to look up its status.
                        final int status = getSortingStatus(table.convertColumnIndexToModel(column));
                        ((JLabel) component).setIcon(status == 0 ? null : new Arrow(status < 0));
                        ((JLabel) component).setHorizontalTextPosition(JLabel.LEFT);
                    }
                    return component;
                }
            });
        }
    }

    /**
     * Sets how the rows are sorted by a column: -1 descending, 0 not sorted, 1 ascending.
     */
    public void setSortingStatus(final int column, final int status) {
        // Any existing entry for the column is removed through the iterator, then the new one is
        // appended. A changed column therefore becomes the last tie-breaker, and status 0 only
        // removes it.
        for (Iterator i = sortingColumns.iterator(); i.hasNext();) {
            if (((int[]) i.next())[0] == column) {
                i.remove();
            }
        }
        if (status != 0) {
            sortingColumns.add(new int[] { column, status });
        }
        sortingStatusChanged();
    }

    /**
     * Returns 0 for a column that is not in the list.
     */
    private int getSortingStatus(final int column) {
        for (Iterator i = sortingColumns.iterator(); i.hasNext();) {
            final int[] sorting = (int[]) i.next();
            if (sorting[0] == column) {
                return sorting[1];
            }
        }
        return 0;
    }

    /**
     * With no sort keys, the view falls back to model order.
     */
    void cancelSorting() {
        sortingColumns.clear();
        sortingStatusChanged();
    }

    /**
     * Dropping viewToModel makes the next row access sort again; the header repaint updates the
     * arrows.
     */
    private void sortingStatusChanged() {
        viewToModel = null;
        fireTableDataChanged();
        if (tableHeader != null) {
            tableHeader.repaint();
        }
    }

    /**
     * Sorts the columns of the given class with the comparator.
     */
    public void setColumnComparator(final Class type, final Comparator comparator) {
        columnComparators.put(type, comparator);
    }

    /**
     * Lookup uses the exact class from the wrapped model, so a comparator registered for a
     * superclass does not apply to a column of a subclass.
     */
    protected Comparator getComparator(final int column) {
        final Comparator comparator = (Comparator) columnComparators.get(tableModel.getColumnClass(column));
        return comparator == null ? DEFAULT_COMPARATOR : comparator;
    }

    /**
     * Builds the mapping on first use after it was dropped: indices 0..n-1 sorted with
     * rowComparator. Arrays.sort on objects is stable, so rows equal on all keys keep model order,
     * as do all rows when nothing is sorted. Example: values {b, a, b} ascending map view rows 0,
     * 1, 2 to model rows 1, 0, 2.
     */
    private int modelIndex(final int viewIndex) {
        if (viewToModel == null) {
            // The length is the row count at build time; each model change event drops the array,
            // so it is rebuilt.
            viewToModel = new Integer[tableModel.getRowCount()];
            for (int i = 0; i < viewToModel.length; i++) {
                viewToModel[i] = Integer.valueOf(i);
            }
            Arrays.sort(viewToModel, rowComparator);
        }
        return viewToModel[viewIndex].intValue();
    }

    //
    // TableModel implementation
    //

    public int getRowCount() {
        // Row and column counts and column metadata pass straight through; only row indices are
        // mapped.
        return tableModel.getRowCount();
    }

    public int getColumnCount() {
        return tableModel.getColumnCount();
    }

    public String getColumnName(final int column) {
        return tableModel.getColumnName(column);
    }

    public Class getColumnClass(final int column) {
        return tableModel.getColumnClass(column);
    }

    public boolean isCellEditable(final int row, final int column) {
        return tableModel.isCellEditable(modelIndex(row), column);
    }

    public Object getValueAt(final int row, final int column) {
        return tableModel.getValueAt(modelIndex(row), column);
    }

    public void setValueAt(final Object aValue, final int row, final int column) {
        // The write goes to the model row shown at this view row.
        tableModel.setValueAt(aValue, modelIndex(row), column);
    }

    /**
     * A small triangle pointing up for ascending, down for descending.
     */
    private static final class Arrow implements Icon {
        /**
         * When true the triangle points down.
         */
        private final boolean descending;

        Arrow(final boolean descending) {
            this.descending = descending;
        }

        public final void paintIcon(final Component c, final Graphics g, final int x, final int y) {
            g.setColor(c == null ? Color.GRAY : c.getForeground());
            // The triangle is 8 wide and spans y+2 to y+8. Descending puts the flat side at the
            // top and the point at the bottom; ascending does the reverse.
            g.fillPolygon(new int[] { x, x + 8, x + 4 },
                          descending ? new int[] { y + 2, y + 2, y + 8 } : new int[] { y + 8, y + 8, y + 2 }, 3);
        }

        public final int getIconWidth() {
            return 8;
        }

        public final int getIconHeight() {
            // Height 10 leaves room around the triangle, which is 6 pixels tall.
            return 10;
        }
    }
}
