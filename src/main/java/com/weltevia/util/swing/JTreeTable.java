package com.weltevia.util.swing;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellRenderer;

/**
 * A table whose rows are the visible rows of a tree: the column of class TreeTableModel shows the
 * tree, the others the node's values. A click left of a node's label in the tree column, or a
 * double click on it, expands or collapses the node.
 */
public class JTreeTable extends JTable {

    private final TreeRenderer tree;

    public JTreeTable(final TreeTableModel treeTableModel) {
        tree = new TreeRenderer(treeTableModel);
        tree.setShowsRootHandles(true);
        // Tree rows and table rows must be the same height, or the painted tree rows drift away
        // from the table rows.
        tree.setRowHeight(getRowHeight());
        // This must come after tree is set, because the adapter adds its listener to tree.
        setModel(new TreeTableModelAdapter(treeTableModel));
        setDefaultRenderer(TreeTableModel.class, tree);
        setShowGrid(false);
        // With no gap between cells, the strips of the tree join up.
        setIntercellSpacing(new Dimension(0, 0));

        // The tree marks the same rows as selected as the table.
        getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            public final void valueChanged(final ListSelectionEvent e) {
                tree.setSelectionRows(getSelectedRows());
            }
        });
        addMouseListener(new MouseAdapter() {
            public final void mousePressed(final MouseEvent e) {
                final int row = rowAtPoint(e.getPoint());
                final int column = columnAtPoint(e.getPoint());
                // Only clicks on a row in the tree column count.
                if (row < 0 || column < 0 || getColumnClass(column) != TreeTableModel.class) {
                    return;
                }
                final Rectangle label = tree.getRowBounds(row);
                // Both x values are counted from the cell's left edge, since the tree is drawn
                // from there; left of the label lie the handle and the indent.
                if (e.getClickCount() == 2 || e.getX() - getCellRect(row, column, false).x < label.x) {
                    if (tree.isExpanded(row)) {
                        tree.collapseRow(row);
                    }
                    else {
                        tree.expandRow(row);
                    }
                }
            }
        });
    }

    public final JTree getTree() {
        return tree;
    }

    /**
     * Paints, for each row, the tree's own row: the tree is as high as the table and is shifted up
     * to the row being painted.
     */
    private final class TreeRenderer extends JTree implements TableCellRenderer {
        private int visibleRow;

        TreeRenderer(final TreeTableModel model) {
            super(model);
        }

        public final void setBounds(final int x, final int y, final int width, final int height) {
            // The tree is always placed at the top and made as high as the table, so every row is
            // laid out.
            super.setBounds(x, 0, width, JTreeTable.this.getHeight());
        }

        public final void paint(final Graphics g) {
            // With a row height of 16 and row 3, the tree is shifted up 48, so tree row 3 lands on
            // the cell.
            g.translate(0, -visibleRow * getRowHeight());
            super.paint(g);
        }

        public final Component getTableCellRendererComponent(final JTable table, final Object value,
                                                             final boolean isSelected, final boolean hasFocus,
                                                             final int row, final int column) {
            setBackground(isSelected ? table.getSelectionBackground() : table.getBackground());
            // The row is kept for paint, which the table calls for this cell right after.
            visibleRow = row;
            return this;
        }
    }

    /**
     * The table model: a row for each visible row of the tree, refreshed when the tree expands,
     * collapses or its model changes.
     */
    private final class TreeTableModelAdapter extends AbstractTableModel {
        private final TreeTableModel treeTableModel;

        TreeTableModelAdapter(final TreeTableModel treeTableModel) {
            this.treeTableModel = treeTableModel;
            tree.addTreeExpansionListener(new TreeExpansionListener() {
                // Expanding or collapsing changes which rows exist, so the whole table is
                // refreshed.
                public final void treeExpanded(final TreeExpansionEvent event) {
                    fireTableDataChanged();
                }

                public final void treeCollapsed(final TreeExpansionEvent event) {
                    fireTableDataChanged();
                }
            });
            // Added after the tree's own listener, so the tree's rows are up to date here.
            treeTableModel.addTreeModelListener(new TreeModelListener() {
                public final void treeNodesChanged(final TreeModelEvent e) {
                    fireTableDataChanged();
                }

                public final void treeNodesInserted(final TreeModelEvent e) {
                    fireTableDataChanged();
                }

                public final void treeNodesRemoved(final TreeModelEvent e) {
                    fireTableDataChanged();
                }

                public final void treeStructureChanged(final TreeModelEvent e) {
                    fireTableDataChanged();
                }
            });
        }

        public final int getColumnCount() {
            return treeTableModel.getColumnCount();
        }

        public final String getColumnName(final int column) {
            return treeTableModel.getColumnName(column);
        }

        public final Class getColumnClass(final int column) {
            return treeTableModel.getColumnClass(column);
        }

        public final int getRowCount() {
            return tree.getRowCount();
        }

        public final Object getValueAt(final int row, final int column) {
            // The row must be below getRowCount, or getPathForRow gives null.
            return treeTableModel.getValueAt(tree.getPathForRow(row).getLastPathComponent(), column);
        }

        public final boolean isCellEditable(final int row, final int column) {
            return treeTableModel.isCellEditable(tree.getPathForRow(row).getLastPathComponent(), column);
        }

        public final void setValueAt(final Object value, final int row, final int column) {
            treeTableModel.setValueAt(value, tree.getPathForRow(row).getLastPathComponent(), column);
        }
    }
}
