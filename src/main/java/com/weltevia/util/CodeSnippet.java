package com.weltevia.util;

/**
 * A callback applied to each element of a group.
 * @see GroupManipulator
 */
public interface CodeSnippet {
    /**@param obj an element of a group.
     * @return what the element is turned into.*/
    public Object execute(Object obj);
}
