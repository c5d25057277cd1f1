/*
 * Drives WelteviaUndoManager, an undo manager that is also a tree model of its edits, with
 * compound edits as inner nodes. It tells each UndoOrRedoListener of every undo and redo and fires
 * a tree structure change for each.
 */
package com.weltevia.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.event.UndoableEditEvent;
import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.UndoableEdit;

import org.junit.Test;

public class WelteviaUndoManagerTest {
	/**
	 * A do-nothing edit that differs from others only by its presentation name.
	 */
	private static UndoableEdit edit(final String name) {
		return new AbstractUndoableEdit() {
			public String getPresentationName() {
				return name;
			}
		};
	}

	/**
	 * Adds the edits to a new compound and ends it, so it takes no further edits.
	 */
	private static WelteviaCompoundEdit compound(UndoableEdit[] edits) {
		WelteviaCompoundEdit compound = new WelteviaCompoundEdit();
		for (int i = 0; i < edits.length; i++)
			compound.addEdit(edits[i]);
		compound.end();
		return compound;
	}

	@Test
	public void undoAndRedoTellTheListenersAndTheTreeShowsTheEdits() {
		final List heard = new ArrayList();
		final List treeEvents = new ArrayList();
		WelteviaUndoManager manager = new WelteviaUndoManager();
		manager.addUndoOrRedoListener(new UndoOrRedoListener() {
			public void undoOrRedoHappened(UndoableEditEvent undoOrRedo) {
				heard.add(undoOrRedo.getEdit());
			}
		});
		manager.addTreeModelListener(new TreeModelListener() {
			public void treeStructureChanged(TreeModelEvent e) {
				treeEvents.add(e);
			}
			public void treeNodesChanged(TreeModelEvent e) {}
			public void treeNodesInserted(TreeModelEvent e) {}
			public void treeNodesRemoved(TreeModelEvent e) {}
		});
		UndoableEdit a = edit("a"), b1 = edit("b1"), b2 = edit("b2");
		WelteviaCompoundEdit b = compound(new UndoableEdit[] {b1, b2});
		manager.addEdit(a);
		manager.addEdit(b);
		manager.undo();
		// After b is undone, the current position is 1, between a and b.
		assertEquals(1, manager.getIndex());
		assertEquals(2, manager.getChildCount(manager));
		assertSame(b, manager.getChild(manager, 1));
		assertSame(b2, manager.getChild(b, 1));
		assertEquals(1, manager.getIndexOfChild(b, b2));
		assertTrue(manager.isLeaf(a));
		// Edits are listed one per line with CRLF, and the marker stands before b. b shows as
		// 'b2', the presentation name CompoundEdit takes from its last edit, with its children
		// indented inside parentheses.
		assertEquals("a\r\n<CUR_LOCATION>\r\nb2 (\r\n\tb1\r\n\tb2\r\n)\r\n", manager.toString());
		manager.redo();
		assertEquals(2, manager.getIndex());
		// The listener hears the compound b twice, once for the undo and once for the redo.
		assertEquals(List.of(b, b), heard);
		assertEquals(2, treeEvents.size());
		manager.setAcceptingEdits(false);
		// With accepting turned off, addEdit returns false.
		assertTrue(!manager.addEdit(edit("c")));
	}

	@Test
	public void aCompoundEditWithOneChildShowsTheChildrenOfThatChild() {
		WelteviaUndoManager manager = new WelteviaUndoManager();
		UndoableEdit b1 = edit("b1"), b2 = edit("b2");
		// A compound that holds a single compound.
		WelteviaCompoundEdit outer = compound(new UndoableEdit[] {compound(new UndoableEdit[] {b1, b2})});
		manager.addEdit(outer);
		// After refreshDecomposition, the lone inner compound is passed over, so outer shows b1
		// and b2 as its own children.
		manager.refreshDecomposition();
		assertEquals(2, manager.getChildCount(outer));
		assertSame(b1, manager.getChild(outer, 0));
		assertSame(b2, manager.getChild(outer, 1));
		assertEquals(1, manager.getIndexOfChild(outer, b2));
	}
}
