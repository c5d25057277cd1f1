/*
 * Keeps a root fixed at construction and a list of TreeModelListeners, and derives leaf status and
 * child positions from the getChildCount and getChild that subclasses supply. Edits are dropped:
 * valueForPathChanged and setValueAt do nothing and no cell is editable. Each fire method builds
 * one TreeModelEvent and hands it to every registered TreeModelListener.
 */
package com.weltevia.util.swing;

import javax.swing.event.EventListenerList;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreePath;

/**
 * Base of a TreeTableModel: keeps the root and the listeners. Column 0 has the class
 * TreeTableModel, which makes JTreeTable show the tree there; the other columns hold plain,
 * read-only values.
 */
public abstract class AbstractTreeTableModel implements TreeTableModel {

    private final Object root;

    private final EventListenerList listenerList = new EventListenerList();

    public AbstractTreeTableModel(final Object root) {
        this.root = root;
    }

    public Object getRoot() {
        return root;
    }

    public boolean isLeaf(final Object node) {
        // A node with no children counts as a leaf, so a node that could hold children but has
        // none yet shows as a leaf.
        return getChildCount(node) == 0;
    }

    /**
     * Changes made through a tree editor are discarded; a subclass must override this to keep
     * them.
     */
    public void valueForPathChanged(final TreePath path, final Object newValue) {
    }

    /**
     * Linear scan comparing with equals, so the first equal child wins: for children a, b, a and
     * child a the result is 0. Without a match it returns -1.
     */
    public int getIndexOfChild(final Object parent, final Object child) {
        for (int i = 0; i < getChildCount(parent); i++) {
            if (getChild(parent, i).equals(child)) {
                return i;
            }
        }
        return -1;
    }

    public void addTreeModelListener(final TreeModelListener listener) {
        listenerList.add(TreeModelListener.class, listener);
    }

    public void removeTreeModelListener(final TreeModelListener listener) {
        listenerList.remove(TreeModelListener.class, listener);
    }

    public Class getColumnClass(final int column) {
        return column == 0 ? TreeTableModel.class : Object.class;
    }

    public boolean isCellEditable(final Object node, final int column) {
        return false;
    }

    public void setValueAt(final Object aValue, final Object node, final int column) {
    }

    /**
     * The same event object goes to every listener in turn.
     */
    protected void fireTreeNodesChanged(final Object source, final Object[] path, final int[] childIndices,
                                        final Object[] children) {
        final TreeModelEvent event = new TreeModelEvent(source, path, childIndices, children);
        // getListeners returns a new array, so a listener added or removed during dispatch does
        // not change this loop.
        for (TreeModelListener listener : listenerList.getListeners(TreeModelListener.class)) {
            listener.treeNodesChanged(event);
        }
    }

    protected void fireTreeNodesInserted(final Object source, final Object[] path, final int[] childIndices,
                                         final Object[] children) {
        final TreeModelEvent event = new TreeModelEvent(source, path, childIndices, children);
        for (TreeModelListener listener : listenerList.getListeners(TreeModelListener.class)) {
            listener.treeNodesInserted(event);
        }
    }

    protected void fireTreeNodesRemoved(final Object source, final Object[] path, final int[] childIndices,
                                        final Object[] children) {
        final TreeModelEvent event = new TreeModelEvent(source, path, childIndices, children);
        for (TreeModelListener listener : listenerList.getListeners(TreeModelListener.class)) {
            listener.treeNodesRemoved(event);
        }
    }

    protected void fireTreeStructureChanged(final Object source, final Object[] path, final int[] childIndices,
                                            final Object[] children) {
        final TreeModelEvent event = new TreeModelEvent(source, path, childIndices, children);
        for (TreeModelListener listener : listenerList.getListeners(TreeModelListener.class)) {
            listener.treeStructureChanged(event);
        }
    }
}
