/*
 * Records one list-data change made to an UndoableListModel so it can be undone and redone. The
 * constructor saves the items a content change or removal replaced. Undo and redo both go through
 * perform, which swaps those saved items with what the model now holds. While replaying, perform
 * switches the model into replay mode so the events it fires do not record new edits, and it moves
 * the model's edit index by one. The edit must alternate: first undo, then redo, and so on.
 */
package com.weltevia.util;

import java.util.Arrays;
import java.util.List;

import javax.swing.event.ListDataEvent;
import javax.swing.undo.AbstractUndoableEdit;

import com.weltevia.util.UndoableListModel.UndoOrRedo;

/**
 * This class is an implementation of the UndoableEdit interface which keeps
 * track of ListDataEvents.
 * 
 * @see javax.swing.undo.AbstractUndoableEdit
 */
class ListDataUndoableEdit extends AbstractUndoableEdit {
  final ListDataEvent event;
  final UndoableListModel model;
  /**
   * True until the edit is undone; canUndo and canRedo read it as opposite states.
   */
  private boolean undoable = true;
  /**
   * Items the next replay will put back: the replaced or removed items for content changes and
   * removals, and null for an addition until it is undone.
   */
  private List savedItems;

  ListDataUndoableEdit(final UndoableListModel model, final ListDataEvent event) {
    this.model = model;
    this.event = event;
    // The model's snapshot still holds the contents from before this change, so index0..index1 of
    // it are the replaced or removed items; e.g. removing b from [a,b,c] at 1..1 saves [b].
    this.savedItems = event.getType() == ListDataEvent.CONTENTS_CHANGED
        || event.getType() == ListDataEvent.INTERVAL_REMOVED ? UndoableListModel.snapshotOf(
        this.model).subList(event.getIndex0(), event.getIndex1() + 1) : null;
  }

  public final boolean canUndo() {
    return undoable;
  }

  public final boolean canRedo() {
    return !undoable;
  }

  public final String getPresentationName() {
    return describe(event);
  }

  public final void undo() {
    // super.undo throws CannotUndoException when canUndo is false, so two undos in a row fail
    // before the model is touched.
    super.undo();
    perform(UndoOrRedo.UNDO);
  }

  public final void redo() {
    super.redo();
    perform(UndoOrRedo.REDO);
  }

  /**
   * For an addition that has not been undone nothing is saved, so the items are read from the
   * model's current contents at index0..index1.
   */
  public final Object[] getDelta() {
    if (savedItems != null) {
      return savedItems.toArray();
    }

    return Arrays.asList(model.toArray()).subList(event.getIndex0(), event.getIndex1() + 1).toArray();
  }

  private void perform(final UndoOrRedo undoOrRedo) {
    if (UndoableListModel.logger().isDebugEnabled()) {
      UndoableListModel.logger().debug("Before " + undoOrRedo + ": " + model);
    }
    // Replaying is switched on during replay so that the events fired here do not create new
    // edits.
    UndoableListModel.setReplayingOf(model, true);

    // Redo replays the recorded type; undo inverts it, turning additions into removals and
    // removals into additions, while content changes are their own inverse.
    switch (undoOrRedo == UndoOrRedo.REDO ? event.getType() : event.getType() == ListDataEvent.INTERVAL_ADDED ? ListDataEvent.INTERVAL_REMOVED
        : (event.getType() == ListDataEvent.INTERVAL_REMOVED ? ListDataEvent.INTERVAL_ADDED : ListDataEvent.CONTENTS_CHANGED)) {
      case ListDataEvent.CONTENTS_CHANGED:
        List list = savedItems;

        // Keeps the items being overwritten so that the next replay can restore them, making the
        // swap symmetric.
        savedItems = Arrays.asList(model.toArray()).subList(event.getIndex0(), event.getIndex1() + 1);

        boolean previous = model.isEventsEnabled();

        // Events are turned off so the remove and insert fire nothing; a single contents-changed
        // event for the whole range is fired afterwards instead.
        model.setEventsEnabled(false);
        model.removeRange(event.getIndex0(), event.getIndex1());
        model.insertAll(list, event.getIndex0());
        model.setEventsEnabled(previous);

        // This goes through the model's recordEdit, which during replay only refreshes the
        // snapshot.
        model.fireContentsChanged(model, event.getIndex0(), event.getIndex1());
        break;
      case ListDataEvent.INTERVAL_ADDED:
        model.insertAll(savedItems, event.getIndex0());
        // After the items are re-added nothing is kept; the next undo reads them back from the
        // model.
        savedItems = null;
        break;
      case ListDataEvent.INTERVAL_REMOVED:
        savedItems = Arrays.asList(model.toArray()).subList(event.getIndex0(), event.getIndex1() + 1);
        model.removeRange(event.getIndex0(), event.getIndex1());
        break;
      default:
        assert false;
    }

    undoable = undoOrRedo == UndoOrRedo.REDO;
    // Undo moves the index back one edit and redo moves it forward one, so getNextUndo and
    // getNextRedo point at this edit afterwards.
    UndoableListModel.setIndexOf(model, model.getIndex() + (undoOrRedo == UndoOrRedo.REDO ? 1 : -1));
    UndoableListModel.setReplayingOf(model, false);
    if (UndoableListModel.logger().isDebugEnabled()) {
      UndoableListModel.logger().debug("After " + undoOrRedo + ": " + model);
    }
  }

  private String describe(final ListDataEvent event) {
    // A single-index content change is named Replace and a wider one Move; an s is added when the
    // range spans more than one index, e.g. Remove Elements for 0..2.
    return (event.getType() == ListDataEvent.INTERVAL_ADDED ? "Add" : event.getType() == ListDataEvent.INTERVAL_REMOVED ? "Remove"
        : event.getIndex0() == event.getIndex1() ? "Replace" : "Move")
        + " Element"
        + (event.getIndex0() == event.getIndex1() ? "" : "s");
  }
}
