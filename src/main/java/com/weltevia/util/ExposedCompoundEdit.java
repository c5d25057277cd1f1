package com.weltevia.util;

import java.util.Vector;

/**
 * A compound edit whose child edits can be read.
 */
public interface ExposedCompoundEdit
{
	/**
	 * The edits this compound edit is made of, one element each.
	 */
	public Vector getEdits();
}
