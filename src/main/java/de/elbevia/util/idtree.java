/*
 * Declares an empty public class with no members or behavior.
 */
package de.elbevia.util;

public class idtree
{
}
