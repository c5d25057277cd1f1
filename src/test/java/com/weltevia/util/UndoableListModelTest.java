/*
 * Checks UndoableListModel, a list model that records each add, remove and set as an undoable
 * edit. It replays the edits on undo and redo and fires list events for each replay.
 */
package com.weltevia.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;
import java.util.List;

import javax.swing.event.ListDataEvent;

import org.junit.Test;

public class UndoableListModelTest {
  /**
   * Collects the events from every list listener; the helper and each test share it.
   */
  private final List events = new ArrayList();

  /**
   * Builds [a, c] in four edits, three adds and the removal of 'b', with the recording listener
   * attached first.
   */
  private UndoableListModel abcWithoutB() {
    UndoableListModel model = new UndoableListModel();
    model.addListDataListener(new RecordingListener(this, events));
    model.addElement("a");
    model.addElement("b");
    model.addElement("c");
    model.removeElement("b");
    return model;
  }

  @Test
  public void undoAndRedoReplayTheEditsAndTellTheListeners() {
    UndoableListModel model = abcWithoutB();
    assertEquals("Remove Element", model.getNextUndo().getPresentationName());
    // getDelta holds the items touched by the latest edit.
    assertArrayEquals(new Object[] {"b"}, model.getDelta());
    model.getNextUndo().undo();
    assertEquals("[a, b, c]", model.toString());
    // The second undo reverses the add of 'c'.
    model.getNextUndo().undo();
    assertEquals("[a, b]", model.toString());
    model.getNextRedo().redo();
    model.getNextRedo().redo();
    assertEquals("[a, c]", model.toString());
    assertNull(model.getNextRedo());
    // Four events come from building the list, two from the undos and two from the redos; the
    // fifth, the undo of the removal, adds 'b' back.
    assertEquals(8, events.size());
    assertEquals(ListDataEvent.INTERVAL_ADDED, ((ListDataEvent)events.get(4)).getType());
  }

  @Test
  public void anEditAfterAnUndoSavesTheRestoredItems() {
    UndoableListModel model = abcWithoutB();
    model.getNextUndo().undo();
    // A new edit after an undo clears the redo list, and undoing it restores 'b' at its old place.
    model.removeElement("b");
    assertNull(model.getNextRedo());
    model.getNextUndo().undo();
    assertEquals("[a, b, c]", model.toString());
  }

  @Test
  public void aChangeIsUndoneWithOneContentsChangedEvent() {
    UndoableListModel model = abcWithoutB();
    model.set(1, "x");
    events.clear();
    model.getNextUndo().undo();
    assertEquals("[a, c]", model.toString());
    model.getNextRedo().redo();
    assertEquals("[a, x]", model.toString());
    // events was cleared after the set, so the undo and the redo fired exactly one event each, a
    // contents change.
    assertEquals(2, events.size());
    assertEquals(ListDataEvent.CONTENTS_CHANGED, ((ListDataEvent)events.get(1)).getType());
  }
}
