package com.weltevia.util;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.swing.ListModel;
import javax.swing.tree.TreePath;

/**
 * Group manipulator that can output collections in a format a client chooses or pass every element of an array
 * through a callback.
 */
public final class GroupManipulator {
    /**Hidden, as this class only has static methods.*/
    private GroupManipulator() {
    }
    /**Executes {@code codeSnippet} for elements in {@code source}.
     * @param source arbitrarily ordered elements in a group.
     * @param codeSnippet a callback object that facilitates per-group-entry manipulations.
     * @return elements in {@code source}, remapped into {@code Object[]} using {@code codeSnippet}.*/
    public final static Object[] apply(Object[] source, CodeSnippet codeSnippet) {
        return apply(source, codeSnippet, null);
    }
    /**Executes {@code codeSnippet} for elements in {@code source}, leaving output in an array of {@code
     * componentType}.
     * @param source arbitrarily ordered elements in a group.
     * @param codeSnippet a callback object that facilitates per-group-entry manipulations.
     * @param componentType the component type of the returned array, {@link Object} if {@code null}.
     * @return elements in {@code source}, remapped into {@code Object[]} using {@code codeSnippet}.
     * @see CodeSnippet*/
    public final static Object[] apply(Object[] source, CodeSnippet codeSnippet, Class componentType) {
        // The component type must be an object type; if it cannot hold what the snippet returns,
        // storing the element throws ArrayStoreException.
        Object[] returnThis = (Object[]) Array.newInstance(componentType == null ? Object.class : componentType, source.length);
        for (int i = 0; i < source.length; ++i) returnThis[i] = codeSnippet.execute(source[i]);
        return returnThis;
    }
    /**Returns a string representation of a group of integers.
     * @param groupToExpand integers to be listed.
     * @return {@code groupToExpand} in the format of {@link List#toString()}.*/
    public final static String expandGroup(final int[] groupToExpand) {
        // An anonymous list subclass is filled in its instance initializer; boxing each int makes
        // toString print "[1, 2, 3]" for {1, 2, 3}.
        return new ArrayList(){
            {
                for (int mapping : groupToExpand) add(new Integer(mapping));
            }
        }.toString();
    }
    /**@param groupToExpand a {@link ListModel} whose elements are listed in a gui list or combo box.
     * @return the elements of {@code groupToExpand} in the format of {@link List#toString()}.*/
    public final static String expandGroup(ListModel groupToExpand) {
        List listFromListModel = new ArrayList(groupToExpand.getSize());
        // The size is read once, so the loop assumes the model does not change while it is copied.
        for (int i = 0, size = groupToExpand.getSize(); i < size; ++i)
            listFromListModel.add(groupToExpand.getElementAt(i));
        return listFromListModel.toString();
    }
    /**Returns a string representation of a group with {@link List#toString()}.
     * @param groupToExpand a group of objects.
     * @return a string representation of {@code groupToExpand}.*/
    public final static String expandGroup(Enumeration groupToExpand) {
        List list = new LinkedList();
        while (groupToExpand.hasMoreElements()) list.add(groupToExpand.nextElement());
        return list.toString();
    }
    /**Returns a string representation of an array, converting each element with {@code codeSnippet}.
     * @param groupToExpand a group of objects.
     * @param codeSnippet the conversion applied to each element, or {@code null} to use elements as they are.
     * @return a string representation of {@code groupToExpand}, using {@code codeSnippet} for each entry.
     * @see #expandGroup(Collection, CodeSnippet, String, String, String)*/
    public final static String expandGroup(Object[] groupToExpand, CodeSnippet codeSnippet) {
        // A null array makes Arrays.asList throw instead of reaching the null check of the
        // collection overload.
        return expandGroup(Arrays.asList(groupToExpand), codeSnippet);
    }
    /**Converts {@code path} into the array of its nodes and calls {@link #expandGroup(Object[], CodeSnippet)}.
     * @param path a path in the tree structure, or {@code null}.
     * @return a string representation of the path from the root of the tree to its last node.
     * @see #expandGroup(Object[], CodeSnippet)*/
    public final static String expandGroup(TreePath path) {
        // A null path gives an empty array and thus "[]".
        return expandGroup(path == null ? new Object[0] : path.getPath(), null);
    }
    /**Lists the string representations of several tree paths.
     * @param selectionPaths a set of paths in the tree structure.
     * @return a string representation of paths from the roots of the tree to all objects in the {@code
     * selectionPaths}.
     * @see #expandGroup(TreePath)*/
    public final static String expandGroup(TreePath[] selectionPaths) {
        // Each path is turned into its own bracketed list, so two paths show as "[[a, b], [a,
        // c]]".
        return expandGroup(Arrays.asList(selectionPaths), new CodeSnippet() {
            public final Object execute(Object obj) {
                return expandGroup((TreePath) obj);
            }
        });
    }
    /**Calls {@link #expandGroup(Collection, CodeSnippet, String, String, String)} with {@code "["}, {@code ", "} and
     * {@code "]"}.
     * @param source equally or arbitrarily ordered elements in a group.
     * @param codeSnippet the conversion applied to each element, or {@code null} to use elements as they are.
     * @return a series of values that represent elements of {@code source} converted by {@code codeSnippet}.
     * @see #expandGroup(Enumeration)
     * @see #expandGroup(Collection, CodeSnippet, String, String, String)*/
    public final static String expandGroup(Collection source, CodeSnippet codeSnippet) {
        return expandGroup(source, codeSnippet, "[", ", ", "]");
    }
    /**Returns a series of values that represent elements of {@code source} converted by {@code codeSnippet}.
     * @param source equally or arbitrarily ordered elements in a group.
     * @param codeSnippet the conversion applied to each element, or {@code null} to use elements as they are.
     * @param setupPrefix the initial string to prepend to generated values.
     * @param betweenSeparator the string to put between each generated value.
     * @param shutdownSuffix the string to append to generated values.
     * @return a series of values that represent elements of {@code source} converted by {@code codeSnippet}, or
     * {@code null} if {@code source} is {@code null}.
     * @see #expandGroup(Enumeration)
     * @see #expandGroup(Collection, CodeSnippet)*/
    public final static String expandGroup(Collection source,
                                           CodeSnippet codeSnippet,
                                           String setupPrefix,
                                           String betweenSeparator,
                                           String shutdownSuffix) {
        // Null prefix, separator or suffix each count as empty strings; only a null collection
        // gives null.
        if (source == null) return null;
        String expanded;
        expanded = setupPrefix == null ? "" : setupPrefix;
        boolean first = true;
        for (Iterator entryIterator = source.iterator(); entryIterator.hasNext();) {
            Object next = entryIterator.next();
            // The separator goes before every element except the first, so {x, y} with ", " gives
            // "[x, y]" and an empty collection gives "[]".
            expanded += (first ? "" : betweenSeparator == null ? "" : betweenSeparator)
                    + (codeSnippet == null ? next : codeSnippet.execute(next));
            first = false;
        }
        expanded += shutdownSuffix == null ? "" : shutdownSuffix;
        return expanded;
    }
}
