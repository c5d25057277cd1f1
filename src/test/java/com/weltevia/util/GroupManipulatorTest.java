/*
 * Runs GroupManipulator's static helpers. apply maps each element of an array through a
 * CodeSnippet into an array of a chosen component type. expandGroup renders arrays, tree paths,
 * list models, enumerations and collections as text.
 */
package com.weltevia.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Arrays;
import java.util.Vector;

import javax.swing.DefaultListModel;
import javax.swing.tree.TreePath;

import org.junit.Test;

public class GroupManipulatorTest {
    /**
     * A snippet that upper-cases the text of its argument.
     */
    private static final CodeSnippet UPPER = new CodeSnippet() {
        public Object execute(Object obj) {
            return obj.toString().toUpperCase();
        }
    };

    @Test
    public void applyMapsEachElementIntoAnArrayOfTheGivenType() {
        Object[] result = GroupManipulator.apply(new Object[] {"a", "b"}, UPPER, String.class);
        assertArrayEquals(new String[] {"A", "B"}, result);
        // The array is built with the requested component type, not Object.
        assertEquals(String.class, result.getClass().getComponentType());
    }

    @Test
    public void groupsAreExpandedIntoText() {
        assertEquals("[1, 2, 3]", GroupManipulator.expandGroup(new int[] {1, 2, 3}));
        // Each TreePath prints as the list of its nodes.
        assertEquals("[[a, b], [a, c]]", GroupManipulator.expandGroup(new TreePath[] {
            new TreePath(new Object[] {"a", "b"}), new TreePath(new Object[] {"a", "c"})}));
        // A null path gives an empty group, and the call must not throw.
        assertEquals("[]", GroupManipulator.expandGroup((TreePath) null));
        DefaultListModel model = new DefaultListModel();
        model.addElement("x");
        assertEquals("[x]", GroupManipulator.expandGroup(model));
        assertEquals("[x, y]", GroupManipulator.expandGroup(new Vector(Arrays.asList(new String[] {"x", "y"})).elements()));
        // The arguments after the collection are the snippet, opening, separator and closing; each
        // element passes through the snippet.
        assertEquals("<X|Y>", GroupManipulator.expandGroup(Arrays.asList(new String[] {"x", "y"}), UPPER, "<", "|", ">"));
        // With a null snippet and null delimiters, the elements are joined with nothing between
        // them.
        assertEquals("xy", GroupManipulator.expandGroup(Arrays.asList(new String[] {"x", "y"}), null, null, null, null));
        // A null collection yields null, unlike a null TreePath.
        assertNull(GroupManipulator.expandGroup(null, UPPER, "<", "|", ">"));
    }
}
