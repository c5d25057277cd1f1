/*
 * CompoundEdit that hands out its own edits vector through getEdits, so decompose can walk nested
 * edits.
 */
package com.weltevia.util;

import java.util.Vector;

import javax.swing.undo.CompoundEdit;

public class WelteviaCompoundEdit extends CompoundEdit implements ExposedCompoundEdit
{
	public final Vector getEdits()
	{
		return edits;
	}
}
