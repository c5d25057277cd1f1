/*
 * Test listener that checks each event's type matches the callback it arrived through, then
 * appends it to the shared list so a test can assert on the order and content of events.
 */
package com.weltevia.util;

import java.util.List;

import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

import junit.framework.Assert;

/**
 * A test-support class
 */
class RecordingListener implements ListDataListener {
  final List events;
  final UndoableListModelTest test;

  RecordingListener(final UndoableListModelTest test, final List list) {
    this.test = test;
    this.events = list;
  }

  public final void contentsChanged(final ListDataEvent e) {
    // A mismatch throws AssertionFailedError inside the model's firing code, so the test fails at
    // the moment the wrong event is fired.
    Assert.assertEquals(e.getType(), ListDataEvent.CONTENTS_CHANGED);
    events.add(e);
  }

  public final void intervalAdded(final ListDataEvent e) {
    Assert.assertEquals(e.getType(), ListDataEvent.INTERVAL_ADDED);
    events.add(e);
  }

  public final void intervalRemoved(final ListDataEvent e) {
    Assert.assertEquals(e.getType(), ListDataEvent.INTERVAL_REMOVED);
    events.add(e);
  }
}
