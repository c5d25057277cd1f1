/*
 * Tests TreeState, which records a JTree's expanded paths and selection and later applies them
 * again to the tree. The tests use the sample model that a new JTree has by default.
 */
package com.weltevia.util.swing;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

import org.junit.Test;

public class TreeStateTest {

    @Test
    public void restoresExpansionAndSelection() {
        JTree tree = new JTree();
        // Row 2 is expanded and its second child is selected, so there is both expansion and
        // selection to save.
        TreePath sports = tree.getPathForRow(2);
        tree.expandPath(sports);
        TreePath soccer = sports.pathByAddingChild(((DefaultMutableTreeNode) sports.getLastPathComponent()).getChildAt(1));
        tree.setSelectionPath(soccer);
        TreeState state = new TreeState(tree);

        tree.collapsePath(sports);
        tree.clearSelection();
        // The state is changed after the snapshot, so restoreState has to undo it. It returns true
        // here, where the saved selection still exists.
        assertTrue(state.restoreState(tree));
        assertTrue(tree.isExpanded(sports));
        assertArrayEquals(new TreePath[] { soccer }, tree.getSelectionPaths());
    }

    @Test
    public void selectsTheLeadRowWhenTheSelectedNodeIsGone() {
        JTree tree = new JTree();
        // The selected node is then removed from the model, so the saved selection can't be found
        // again.
        tree.setSelectionRow(3);
        TreePath lastRow = tree.getPathForRow(3);
        TreeState state = new TreeState(tree);

        ((DefaultTreeModel) tree.getModel()).removeNodeFromParent((DefaultMutableTreeNode) lastRow.getLastPathComponent());
        // restoreState returns false and falls back to selecting the last remaining row.
        assertFalse(state.restoreState(tree));
        assertEquals(tree.getRowCount() - 1, tree.getSelectionRows()[0]);
    }
}
