/*
 * Tests a wrapper around a DefaultTreeModel that demotes, promotes and moves nodes, and reports
 * whether each move is allowed. Each test starts from the tree r(a b c d) built in setUp. After
 * each operation the test renders the tree with shape and compares the text. Paths are looked up
 * by name with path, which reads the tree as it is at the moment of the call. getOldToNewPaths is
 * checked to map a moved node's path before the move to its path after.
 */
package com.weltevia.util.swing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

import org.junit.Before;
import org.junit.Test;

public class DefaultRearrangeableTreeModelTest {

    private DefaultMutableTreeNode root;
    private DefaultRearrangeableTreeModel model;

    @Before
    public void setUp() {
        // The tree is rebuilt before every test, since each operation changes the nodes in place.
        root = new DefaultMutableTreeNode("r");
        for (String name : new String[] { "a", "b", "c", "d" }) {
            root.add(new DefaultMutableTreeNode(name));
        }
        model = new DefaultRearrangeableTreeModel(new DefaultTreeModel(root));
    }

    /** The tree written as name(children). */
    private static String shape(DefaultMutableTreeNode node) {
        StringBuilder s = new StringBuilder(node.toString());
        if (node.getChildCount() > 0) {
            s.append('(');
            for (Enumeration e = node.children(); e.hasMoreElements();) {
                s.append(shape((DefaultMutableTreeNode) e.nextElement()));
                // The space goes only between siblings, so a node with children a and b renders as
                // "a(b c)" style text with no trailing blank.
                s.append(e.hasMoreElements() ? " " : "");
            }
            s.append(')');
        }
        return s.toString();
    }

    /**
     * Walks down one level per name and appends the matching child. Because it reads the current
     * tree, a node's path must be fetched again after it has moved.
     */
    private TreePath path(String... names) {
        TreePath path = new TreePath(root);
        DefaultMutableTreeNode node = root;
        for (String name : names) {
            for (Enumeration e = node.children(); e.hasMoreElements();) {
                DefaultMutableTreeNode child = (DefaultMutableTreeNode) e.nextElement();
                if (child.toString().equals(name)) {
                    node = child;
                }
            }
            path = path.pathByAddingChild(node);
        }
        return path;
    }

    @Test
    public void demoteMoveAndPromote() throws Exception {
        // The old path is taken before the demotion because path("b") would find nothing at root
        // level afterwards.
        TreePath oldB = path("b");
        // Both nodes go under a, the sibling before them, and keep their tree order b c even
        // though c is listed first.
        model.demote(Arrays.asList(path("c"), oldB));
        assertEquals("r(a(b c) d)", shape(root));
        assertEquals(path("a", "b"), model.getOldToNewPaths().get(oldB));

        // Moving c up inside a swaps it with b.
        model.moveUp(Collections.singletonList(path("a", "c")));
        assertEquals("r(a(c b) d)", shape(root));
        // Moving a down swaps it with d, and its subtree goes with it.
        model.moveDown(Collections.singletonList(path("a")));
        assertEquals("r(d a(c b))", shape(root));

        // Promoting c makes it a child of the root, placed right after a, its former parent.
        model.promote(Collections.singletonList(path("a", "c")));
        assertEquals("r(d a(b) c)", shape(root));
        assertEquals(path("c"), model.getOldToNewPaths().values().iterator().next());
    }

    @Test
    public void promotedNodeAdoptsFollowingSiblings() throws Exception {
        // The demotion puts b, c and d under a, giving r(a(b c d)).
        model.demote(Arrays.asList(path("b"), path("c"), path("d")));
        // With this behaviour the siblings that follow a promoted node move down under it.
        model.setPromotionBehavior(AbstractRearrangeableTreeModel.PromotionBehavior.SIBLINGS_BECOME_CHILDREN);
        // Promoting b lifts it out beside a and takes c and d along as its children, giving r(a
        // b(c d)).
        model.promote(Collections.singletonList(path("a", "b")));
        assertEquals("r(a b(c d))", shape(root));
    }

    @Test
    public void illegalMoves() {
        // Promoting a child of the root, moving the first node up, and a run with a gap.
        assertFalse(model.canPromote(Collections.singletonList(path("a"))));
        // a is the first node at its level, so it has no place to move up to.
        assertFalse(model.canMoveUp(Collections.singletonList(path("a"))));
        // a and c are not adjacent because b lies between them, so they don't form one run.
        assertFalse(model.canMoveDown(Arrays.asList(path("a"), path("c"))));
        try {
            // a has no earlier sibling that could become its parent. The exception must leave the
            // tree unchanged, which the catch block checks.
            model.demote(Collections.singletonList(path("a")));
            fail("demoted the first child");
        }
        catch (RearrangeableTreeModel.IllegalNodeMoveException e) {
            assertEquals("r(a b c d)", shape(root));
        }
    }
}
