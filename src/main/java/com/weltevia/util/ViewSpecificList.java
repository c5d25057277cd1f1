/*
 * Presents one view's version of a shared list of Map.Entry items. Each entry's key is the shared
 * item, or EMPTY for an item added by a view. Its value is either null or an inner entry pairing
 * the one view that owns it with that view's copy, or with EMPTY when that view removed it. accept
 * and translate decide what this view sees. untranslate, getForModification and reconcileEntry
 * write this view's claims into the entries, and they refuse entries that another view already
 * owns.
 */
package com.weltevia.util;

import java.util.List;
import java.util.ListIterator;
import java.util.Map;

import org.apache.log4j.Logger;

public abstract class ViewSpecificList extends FilteredTranslatedList {
  private static final Logger LOG = Logger.getLogger(FilteredTranslatedList.class);

  static final Object EMPTY = new EmptyMarker();
  private final View view;

  ViewSpecificList(final View view, final List list) {
    super(list);
    this.view = view;
  }

  protected boolean accept(final Map.Entry entry) {
    // An entry is shown when it has a real key and this view has not marked it EMPTY, or when this
    // view holds a non-EMPTY copy of it. Items added by other views, whose key is EMPTY, stay
    // hidden.
    return (!EMPTY.equals(entry.getKey())
        && (entry.getValue() == null
            || (view == null ? ((Map.Entry)entry.getValue()).getKey() != null : !view.equals(((Map.Entry)entry
                .getValue()).getKey())) || !EMPTY.equals(((Map.Entry)entry.getValue()).getValue())))
        || (entry.getValue() != null
            && (view == null ? ((Map.Entry)entry.getValue()).getKey() == null : view.equals(((Map.Entry)entry
                .getValue()).getKey())) && !EMPTY.equals(((Map.Entry)entry.getValue()).getValue()));
  }

  protected final Object translate(final Map.Entry entry) {
    // This view sees its own copy when it owns the entry; otherwise it sees the shared key,
    // including for entries owned by other views.
    return (entry.getValue() != null && (view == null ? ((Map.Entry)entry.getValue()).getKey() == null
        : view.equals(((Map.Entry)entry.getValue()).getKey()))) ? ((Map.Entry)entry.getValue())
        .getValue() : entry.getKey();
  }

  protected final Map.Entry untranslate(final Object item) {
    // A new item from this view has no shared key, so it is visible only to this view.
    return new DefaultMapEntry(EMPTY, new DefaultMapEntry(view, item));
  }

  final void replace(final Object newItem, final ListIterator myIterator,
      final ListIterator otherIterator) {
    synchronized (this) {
      // By the ListIterator contract, both iterators must have returned an element, and myIterator
      // must have one before its cursor, or these calls throw.
      otherIterator.remove();
      otherIterator.add(newItem);
      myIterator.previous();
      myIterator.set(myIterator.next());
    }
  }

  private final void reconcileEntry(final Map.Entry entry, final ListIterator myIterator) {
    // An entry claimed by a different view cannot be reconciled from here.
    if ((entry.getValue() != null && (view == null ? ((Map.Entry)entry.getValue()).getKey() != null
        : !view.equals(((Map.Entry)entry.getValue()).getKey())))) {
      throw new IllegalStateException("Conflict with view "
          + ((Map.Entry)entry.getValue()).getKey());
    }

    // An item that only this view added has no shared value left and is dropped; a shared item is
    // instead marked as removed for this view.
    if (EMPTY.equals(entry.getKey())) {
      if (LOG.isDebugEnabled()) {
        LOG.debug("Item no longer exists in source or dest list.  Removing...");
      }
      myIterator.remove();
    }
    else {
      entry.setValue(new DefaultMapEntry(view, EMPTY));
    }
  }

  public final Object getForModification(final int index) {
    Map.Entry entry = (Map.Entry)getSourceList().get(toSourceIndex(index));
    if (entry.getValue() == null) {
      // The first modification lazily creates this view's own copy from the shared key; later
      // calls return that same copy.
      entry.setValue(new DefaultMapEntry(view, getModifiableValue(entry.getKey())));
    }
    else if (view == null ? ((Map.Entry)entry.getValue()).getKey() != null
        : !view.equals(((Map.Entry)entry.getValue()).getKey())) {
      // Only one view may hold a copy of an entry.
      throw new IllegalStateException("Conflicting edit");
    }

    return ((Map.Entry)entry.getValue()).getValue();
  }

  protected abstract Object getModifiableValue(final Object original);

  final void reconcile(final Object entry, final ListIterator myIterator) {
    reconcileEntry((Map.Entry)entry, myIterator);
  }

  protected final Object translate(final Object entry) {
    return translate((Map.Entry)entry);
  }

  protected boolean accept(final Object entry) {
    return accept((Map.Entry)entry);
  }
}
