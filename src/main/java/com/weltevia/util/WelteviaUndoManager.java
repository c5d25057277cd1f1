/*
 * Undo manager that can be told to refuse new edits, notifies its own listeners after each undo or
 * redo, and serves its edit history as a Swing TreeModel. The tree reads a cached decomposition: a
 * sorted map from each edit to the decomposition of its sub-edits, or null for an edit without
 * sub-edits. undo and redo rebuild that cache with refreshDecomposition, which is also public.
 * They then fire an undo/redo event. A listener added in the constructor turns that event into a
 * whole-tree structure change for TreeModel listeners. The manager itself is the tree root.
 */
package com.weltevia.util;

import java.util.Arrays;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.Vector;

import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.event.UndoableEditEvent;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;
import javax.swing.undo.UndoManager;
import javax.swing.undo.UndoableEdit;

import org.apache.log4j.Logger;

public class WelteviaUndoManager extends UndoManager implements ExposedCompoundEdit, TreeModel
{
	private static final Logger logger = Logger.getLogger(WelteviaUndoManager.class);

	/**
	 * A HashSet, so adding the same listener twice has no effect and the order of notification is
	 * not fixed.
	 */
	private final Set undoOrRedoListeners = new HashSet();

	final Set undoOrRedoListeners()
	{
		return undoOrRedoListeners;
	}

	/**
	 * While false, addEdit drops every edit and returns false.
	 */
	private boolean acceptingEdits = true;
	
	public final boolean isAcceptingEdits()
	{
		return acceptingEdits;
	}

	public final void setAcceptingEdits(boolean acceptingEdits)
	{
		this.acceptingEdits = acceptingEdits;
	}
	
	/**
	 * While false, the tree collapses each non-root node that has a single child into that child.
	 */
	private boolean keepSingleChildren = false;
	
	private final boolean keepSingleChildren()
	{
		return keepSingleChildren;
	}
	
	private final Set treeModelListeners = new HashSet();
	
	final Set treeModelListeners()
	{
		return treeModelListeners;
	}
	
	/**
	 * Empty until the first refresh, so the tree shows no children before then.
	 */
	private SortedMap decomposition = new TreeMap();
	
	private final SortedMap decomposition()
	{
		return decomposition;
	}

	private final void setDecomposition(SortedMap decomposition)
	{
		this.decomposition = decomposition;
	}

	public WelteviaUndoManager()
	{
		super();
		addUndoOrRedoListener(new UndoOrRedoListener()
		{
			public final void undoOrRedoHappened(UndoableEditEvent undoOrRedo)
			{
				// After a redo, editToBeRedone differs from the event edit, so undone is false;
				// after an undo it matches.
				boolean undone = editToBeRedone() == undoOrRedo.getEdit();
				int index = WelteviaUndoManager.this.getIndex() - (undone ? 0 : 1);
				// Both bounds go to the private overload, which reports a change of the whole tree
				// from the root.
				fireTreeStructureChanged(index, index);
			}
		});
	}

	public final Vector getEdits()
	{
		return edits;
	}

	public final int getIndex()
	{
		// Example: edits [A, B, C] with B next to undo gives 2; with nothing to undo it gives 0.
		return editToBeUndone() == null ? 0 : getEdits().indexOf(
				editToBeUndone()) + 1;
	}

	public synchronized final boolean addEdit(UndoableEdit e)
	{
		if (isAcceptingEdits())
		{
			boolean success = super.addEdit(e);
			if (logger.isDebugEnabled())
				logger.debug((success ? "Added" : "Failed to add") + " edit: "
						+ e.getPresentationName());
			return success;
		}
		else
		{
			return false;
		}
	}

	public final UndoableEdit editToBeUndone()
	{
		return super.editToBeUndone();
	}

	public final UndoableEdit editToBeRedone()
	{
		return super.editToBeRedone();
	}

	public synchronized final void undo() throws CannotUndoException
	{
		if (logger.isDebugEnabled() && editToBeUndone() != null)
			logger.debug("About to perform undo: "
					+ editToBeUndone().getPresentationName());
		super.undo();
		// The cache is rebuilt before listeners fire, so they see the state after the undo. A
		// CannotUndoException from super leaves both the cache and the listeners untouched.
		refreshDecomposition();
		if (logger.isDebugEnabled())
			logger.debug("Finished undo: "
					+ editToBeRedone().getPresentationName()
					+ ".  About to fire UndoOrRedoEvent.");
		// After an undo, editToBeRedone is the edit that was just undone.
		fireUndoOrRedo(editToBeRedone());
		if (logger.isDebugEnabled())
			logger.debug("Finished UndoOrRedoEvent handling: "
					+ editToBeRedone().getPresentationName());
		if (logger.isDebugEnabled())
			logger.debug("Undo Manager Status:\r\n" + this);
	}

	public synchronized final void redo() throws CannotRedoException
	{
		if (logger.isDebugEnabled() && editToBeRedone() != null)
			logger.debug("About to perform redo: "
					+ editToBeRedone().getPresentationName());
		super.redo();
		refreshDecomposition();
		if (logger.isDebugEnabled())
			logger.debug("Finished redo: "
					+ editToBeUndone().getPresentationName()
					+ ".  About to fire UndoOrRedoEvent.");
		// After a redo, editToBeUndone is the edit that was just redone.
		fireUndoOrRedo(editToBeUndone());
		if (logger.isDebugEnabled())
			logger.debug("Finished UndoOrRedoEvent handling: "
					+ editToBeUndone().getPresentationName());
		if (logger.isDebugEnabled())
			logger.debug("Undo Manager Status:\r\n" + this);
	}

	public final void addUndoOrRedoListener(UndoOrRedoListener undoOrRedoListener)
	{
		undoOrRedoListeners().add(undoOrRedoListener);
	}

	public final void removeUndoOrRedoListener(
			UndoOrRedoListener undoOrRedoListener)
	{
		undoOrRedoListeners().remove(undoOrRedoListener);
	}

	private void fireUndoOrRedo(UndoableEdit undoOrRedo)
	{
		// The manager is the event source, and the event carries the edit that was undone or
		// redone.
		UndoableEditEvent event = new UndoableEditEvent(this, undoOrRedo);
		for (Iterator i = undoOrRedoListeners().iterator(); i.hasNext();)
			((UndoOrRedoListener) i.next()).undoOrRedoHappened(event);
	}

	public final static SortedMap decompose(final ExposedCompoundEdit edit)
	{
		// Keys are ordered by their position in the edit list
		SortedMap result = new TreeMap(new Comparator()
		{
			// Keys sort by their position in the edit list. The same edit object listed twice gets
			// one position, so it keeps only one key.
			public final int compare(Object e1, Object e2)
			{
				return edit.getEdits().indexOf(e1)
						- edit.getEdits().indexOf(e2);
			}
		});

		// retrieve the list of edits
		for (Enumeration i = edit.getEdits().elements(); i.hasMoreElements();)
		{
			UndoableEdit currentEdit = (UndoableEdit) i.nextElement();
			// Nested exposed compound edits recurse; any other edit maps to null. Example: [A, C]
			// where C holds [x, y] gives {A: null, C: {x: null, y: null}}.
			result.put(currentEdit, currentEdit instanceof ExposedCompoundEdit ? decompose((ExposedCompoundEdit) currentEdit)
					: null);
		}
		return result;
	}

	private static String debug(SortedMap decomposition)
	{
		// With -1 as the index, no marker is ever written.
		return render(decomposition, -1);
	}

	/**
	 * Writes one line per edit name and puts nested edits in parentheses, indented one tab. The
	 * marker line goes before the key at index, or after the last key when index equals the count.
	 * Example: index 1 over {A, B} gives "A", marker, "B".
	 */
	private static String render(SortedMap decomposition, int index)
	{
		String result = "";
		UndoableEdit[] keys = (UndoableEdit[]) decomposition.keySet().toArray(
				new UndoableEdit[0]);
		for (int x = 0; x < keys.length; x++)
		{
			if (x == index)
				result += "<CUR_LOCATION>\r\n";
			result += keys[x].getPresentationName();
			SortedMap subDecomposition = (SortedMap) decomposition.get(keys[x]);
			result += subDecomposition == null ? "\r\n" : (" (\r\n"
					+ LinePrefixer.prefix(debug(subDecomposition)) + ")\r\n");
		}
		if (index == keys.length)
			result += "<CUR_LOCATION>\r\n";
		return result;
	}

	public final void refreshDecomposition()
	{
		setDecomposition(decompose(this));
	}

	public final String toString()
	{
		// The marker sits before the next edit to redo, or else after the edit to undo, or else at
		// 0. A fresh decomposition is rendered here, not the cached one.
		int index = 0;
		if (editToBeRedone() != null)
			index = getEdits().indexOf(editToBeRedone());
		else if (editToBeUndone() != null)
			index = getEdits().indexOf(editToBeUndone()) + 1;
		return render(decompose(this), index);
	}

	// TreeModel implementation, backed by the stored decomposition of the edits.
	
	public final Object getRoot()
	{
		// findDecomposition maps the root to the whole cached decomposition.
		return this;
	}

	/**
	 * Unless keepSingleChildren is on, a non-root parent with one child takes its child's children
	 * instead, so single-child chains are skipped.
	 */
	public final Object getChild(Object parent, int index)
	{
		SortedMap decomposition = decompositionOf((UndoableEdit) parent);
		// A non-root parent with one child is skipped: the same index is then looked up in that
		// child. Example: P's only child Q has [r, s], so getChild(P, 1) returns s.
		boolean skip = !keepSingleChildren() && parent != this && decomposition.size() == 1;
		UndoableEdit child = (UndoableEdit) decomposition.keySet().toArray()[skip ? 0 : index];
		return skip ? getChild(child, index) : child;
	}

	public final int getChildCount(Object parent)
	{
		Map decomposition = decompositionOf((UndoableEdit) parent);
		// 0 for an edit with no sub-edits or one not in the cache. A collapsed single-child node
		// reports its child's count, found recursively.
		return decomposition == null ? 0 : 
			decomposition.size() == 1 && !keepSingleChildren() && parent != this ? 
					getChildCount(decomposition.keySet().iterator().next()) : 
					decomposition.size();
	}

	public final boolean isLeaf(Object node)
	{
		return getChildCount(node) == 0;
	}

	public final void valueForPathChanged(TreePath path, Object newValue)
	{
		//Ignore this case.
	}

	public final int getIndexOfChild(Object parent, Object child)
	{
		Map decomposition = decompositionOf((UndoableEdit) parent);
		// Walks down through single-child levels until the child is found. At the root it descends
		// only when the child is not directly one of the root's keys.
		while (decomposition != null && decomposition.size() == 1 && !keepSingleChildren() && (parent != this || !decomposition.keySet().contains(child)))
			decomposition = (Map) decomposition.values().iterator().next();
		// -1 when the parent has no decomposition or the child is not on the level reached.
		return decomposition == null ? -1 : Arrays.asList(decomposition.keySet().toArray()).indexOf(child);
	}

	private SortedMap decompositionOf(UndoableEdit edit)
	{
		return findDecomposition(edit, decomposition());
	}

	private SortedMap findDecomposition(UndoableEdit edit, SortedMap decomposition)
	{
		// The manager stands for the root, so it gets the whole cache whatever map is passed in.
		if (edit == this) return decomposition();
		SortedMap result = (SortedMap) decomposition.get(edit);
		if (result != null) return result;

		// At this point, we are going to recurse over the subtrees.
		for (Iterator i = decomposition.values().iterator(); i.hasNext();)
		{
			SortedMap child = (SortedMap) i.next();
			result = child == null ? null : findDecomposition(edit, child);
			if (result != null) return result;
		}
		return null;
	}

	public final void addTreeModelListener(TreeModelListener listener)
	{
		treeModelListeners().add(listener);
	}

	public final void removeTreeModelListener(TreeModelListener listener)
	{
		treeModelListeners().remove(listener);
	}
	
	/**
	 * start and end are not used; every change is reported for the whole tree.
	 */
	private void fireTreeStructureChanged(int start, int end)
	{
		fireTreeStructureChanged();
	}
	
	public final void fireTreeStructureChanged()
	{
		// The path holds only the root, so listeners rebuild the whole tree.
		TreeModelEvent event = new TreeModelEvent(this, new Object[] {this});		
		for (Iterator i = treeModelListeners().iterator(); i.hasNext();)
		{
			((TreeModelListener) i.next()).treeStructureChanged(event);
		}
	}
	
	public final void fireTreeNodesInserted()
	{
	}
}
