package com.weltevia.util;

import java.util.Collection;

import javax.swing.DefaultListModel;

/**
 * DefaultListModel that inserts a whole collection with one event, and whose events can be
 * switched off.
 */
public class EnhancedListModel extends DefaultListModel {
  /**
   * While false, the fire methods tell no listener.
   */
  private boolean eventsEnabled = true;

  public final boolean isEventsEnabled() {
    return eventsEnabled;
  }

  /**
   * Turning events back on sends nothing for changes made while they were off; listeners must be
   * told of those separately.
   */
  public final void setEventsEnabled(final boolean eventsEnabled) {
    this.eventsEnabled = eventsEnabled;
  }

  /**
   * The index may be at most the current size, which appends the collection.
   */
  public final void insertAll(final Collection collection, final int index) {
    addAll(index, collection);
  }

  protected void fireContentsChanged(final Object source, final int index0, final int index1) {
    if (isEventsEnabled()) {
      super.fireContentsChanged(source, index0, index1);
    }
  }

  protected void fireIntervalAdded(final Object source, final int index0, final int index1) {
    if (isEventsEnabled()) {
      super.fireIntervalAdded(source, index0, index1);
    }
  }

  protected void fireIntervalRemoved(final Object source, final int index0, final int index1) {
    if (isEventsEnabled()) {
      super.fireIntervalRemoved(source, index0, index1);
    }
  }
}
