package com.weltevia.util;

import java.lang.reflect.InvocationTargetException;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Vector;

import javax.swing.event.ListDataEvent;
import javax.swing.undo.UndoableEdit;

import org.apache.log4j.ConsoleAppender;
import org.apache.log4j.Logger;
import org.apache.log4j.SimpleLayout;

/**
 * A subclass of EnhancedListModel which records a list of ListDataUndoableEdits
 * which correspond to modifications made to the list.
 * 
 * @see EnhancedListModel
 * @see ListDataUndoableEdit
 */
public class UndoableListModel extends EnhancedListModel {
  private static final Logger LOG = Logger.getLogger(UndoableListModel.class);

  /**
   * Position of the next edit in the edits vector: entries below it can be undone, entries at or
   * above it can be redone. It ranges from 0 to edits().size().
   */
  private int index = 0;
  private final Vector edits = new Vector();

  /**
   * True while an edit is being undone or redone, so that the events fired during replay are not
   * recorded as new edits.
   */
  private boolean replaying;
  /**
   * Copy of the list contents taken after each change, recorded or replayed. New edits read it to
   * learn which items a change or removal replaced.
   */
  private List snapshot;

  /**
   * Encapsulates whether an edit is being undone or redone.
   */
  public enum UndoOrRedo {
    /**
     * Indicates an edit is to be undone.
     */
    UNDO,
    /**
     * Indicates an edit is to be redone.
     */
    REDO
  }

  /**
   * Return the index of the next edit, used to identify what undoable edits
   * available.
   */
  public final int getIndex() {
    return index;
  }

  private void setIndex(final int index) {
    this.index = index;
  }

  private Vector edits() {
    return edits;
  }

  private boolean isReplaying() {
    return replaying;
  }

  private void setReplaying(final boolean replaying) {
    this.replaying = replaying;
  }

  private List snapshot() {
    return snapshot;
  }

  private void setSnapshot(final List snapshot) {
    this.snapshot = snapshot;
  }

  public UndoableListModel() {
  }

  public UndoableListModel(final Collection collection) {
    addAll(collection);
  }

  /**
   * Called before the superclass fires each event. The edit is built first, while the snapshot
   * still holds the contents from before this modification.
   */
  private void recordEdit(final ListDataEvent event) {
    if (isReplaying()) {
      setSnapshot(Arrays.asList(toArray()));
      return;
    }

    if (LOG.isInfoEnabled()) {
      LOG.info("Update occurred: " + event);
    }

    // Destroy any future edits
    edits().setSize(getIndex());

    // Add the new edit
    edits().add(new ListDataUndoableEdit(this, event));
    // Refreshed only after the edit has copied its items out of the old snapshot. Swapping these
    // two lines would save the post-change contents instead.
    setSnapshot(Arrays.asList(toArray()));

    // Assume the successful addition of the edit
    setIndex(getIndex() + 1);
  }

  /**
   * Return the previously replaced data (in the case of an undo) or new data
   * (in the case of the redo) involved in the upcoming modification
   * 
   * @return An array of all the deleted items
   */
  public final Object[] getDelta() {
    // Throws NullPointerException when nothing can be undone, because getNextUndo then returns
    // null.
    UndoableEdit nextUndo = getNextUndo();
    // The delta is read reflectively through the edit's own declared getDelta method, since
    // UndoableEdit does not declare one.
    try {
      return (Object[])nextUndo
          .getClass()
          .getDeclaredMethod("getDelta")
          .invoke(nextUndo);
    }
    catch (NoSuchMethodException e) {
      throw new RuntimeException("Could not find field", e);
    }
    catch (IllegalAccessException e) {
      throw new RuntimeException("Could not access field", e);
    }
    catch (InvocationTargetException e) {
      throw new RuntimeException("Could not access field", e);
    }
  }

  /**
   * Return the edit corresponding to what can still be undone.
   * 
   * @return The next <tt>UndoableEdit</tt> which could be undone, or
   *         <tt>null</tt> if nothing can be undone
   */
  public final UndoableEdit getNextUndo() {
    // For example, with three edits and index 2, this returns edits[1].
    return getIndex() == 0 ? null : (UndoableEdit)edits().get(getIndex() - 1);
  }

  /**
   * Return the edit corresponding to what can still be redone.
   * 
   * @return The next <tt>UndoableEdit</tt> which could be redone, or
   *         <tt>null</tt> if nothing can be redone
   */
  public final UndoableEdit getNextRedo() {
    // Null once the index reaches the end, which covers both no edits and nothing undone.
    return getIndex() == edits().size() ? null : (UndoableEdit)edits().get(getIndex());
  }

  public final void fireContentsChanged(final Object source, final int index0, final int index1) {
    recordEdit(new ListDataEvent(source, ListDataEvent.CONTENTS_CHANGED, index0, index1));
    super.fireContentsChanged(source, index0, index1);
  }

  protected final void fireIntervalAdded(final Object source, final int index0, final int index1) {
    recordEdit(new ListDataEvent(source, ListDataEvent.INTERVAL_ADDED, index0, index1));
    super.fireIntervalAdded(source, index0, index1);
  }

  protected final void fireIntervalRemoved(final Object source, final int index0,
      final int index1) {
    recordEdit(new ListDataEvent(source, ListDataEvent.INTERVAL_REMOVED, index0, index1));
    super.fireIntervalRemoved(source, index0, index1);
  }

  /**
   * Demo: three adds and a remove, then two undos and one redo, logged to System.out.
   */
  public static final void main(final String[] args) {
    Logger.getRootLogger().addAppender(new ConsoleAppender(new SimpleLayout(), "System.out"));

    UndoableListModel model = new UndoableListModel();
    model.addElement("a");
    model.addElement("b");
    model.addElement("c");
    model.removeElement("b");

    System.out.println(model.toString());

    model.getNextUndo().undo();
    model.getNextUndo().undo();
    model.getNextRedo().redo();
  }

  static final List snapshotOf(final UndoableListModel model) {
    return model.snapshot();
  }

  static final Logger logger() {
    return LOG;
  }

  /**
   * These static accessors exist so that ListDataUndoableEdit can drive replay state that is
   * otherwise private.
   */
  static final void setReplayingOf(final UndoableListModel model, final boolean replaying) {
    model.setReplaying(replaying);
  }

  static final void setIndexOf(final UndoableListModel model, final int index) {
    model.setIndex(index);
  }
}
