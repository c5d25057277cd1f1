package com.weltevia.util;

import javax.swing.event.UndoableEditEvent;

/**
 * Told by WelteviaUndoManager after each undo or redo; the event holds the edit concerned.
 */
public interface UndoOrRedoListener
{
	public void undoOrRedoHappened(UndoableEditEvent undoOrRedo);
}
