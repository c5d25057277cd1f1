package com.weltevia.util;

import java.util.AbstractList;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

/**
 * List over a source list that shows only the entries accept takes, each as translate gives it.
 * An item added here goes into the source list as untranslate makes it; an item removed here is
 * handed to reconcile, which decides what becomes of its entry in the source list.
 */
public abstract class FilteredTranslatedList extends AbstractList {
  private final List sourceList;

  /**
   * The constructor and reconcile are package-private, so subclasses must be in this package.
   */
  FilteredTranslatedList(final List sourceList) {
    this.sourceList = sourceList;
  }

  protected final List getSourceList() {
    return sourceList;
  }

  /**
   * Position in the source list of the entry shown at index.
   */
  protected final int toSourceIndex(final int index) {
    // The count starts at -1 so the first accepted entry counts as 0. With source a, B, c, D and
    // only capitals accepted, index 1 gives 3.
    int shown = -1;
    for (ListIterator i = getSourceList().listIterator(); i.hasNext();) {
      if (accept(i.next()) && ++shown == index) {
        return i.previousIndex();
      }
    }
    throw new IndexOutOfBoundsException(index + " >= " + size());
  }

  /**
   * Walks the whole source list on every call, as size does, so reading every item by index takes
   * quadratic time.
   */
  public final Object get(final int index) {
    return translate(getSourceList().get(toSourceIndex(index)));
  }

  public final int size() {
    int size = 0;
    for (Iterator i = getSourceList().iterator(); i.hasNext();) {
      if (accept(i.next())) {
        size++;
      }
    }
    return size;
  }

  /**
   * An item added at size() goes to the end of the source list, any other one before the entry
   * shown at index.
   */
  public final void add(final int index, final Object item) {
    // size() is checked first because toSourceIndex throws for that index. An item that accept
    // rejects still goes into the source list but is not shown.
    getSourceList().add(index == size() ? getSourceList().size() : toSourceIndex(index),
        untranslate(item));
  }

  public final Object remove(final int index) {
    final ListIterator sourceIterator = getSourceList().listIterator(toSourceIndex(index));
    final Object entry = sourceIterator.next();
    // Translated before reconcile, which may remove or replace the entry through the iterator.
    final Object item = translate(entry);
    reconcile(entry, sourceIterator);
    return item;
  }

  /**
   * Whether the source entry is shown in this list.
   */
  protected abstract boolean accept(final Object entry);

  /**
   * The item shown for an accepted source entry.
   */
  protected abstract Object translate(final Object entry);

  /**
   * The source entry for an item added to this list.
   */
  protected abstract Object untranslate(final Object item);

  /**
   * Deals with the source entry of a removed item; sourceIterator has just returned it.
   */
  abstract void reconcile(final Object entry, final ListIterator sourceIterator);
}
