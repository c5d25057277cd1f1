package com.weltevia.util;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.swing.DefaultListModel;
import javax.swing.ListModel;

/**
 * Items shared by several views, each of which reads and edits them through its own
 * ViewSpecificList. What a view adds, deletes or edits changes for that view alone, and an item
 * one view has edited cannot be edited or deleted by another. The model holds one entry an item:
 * the item as key (EMPTY for an item a view added), and as value the edit of the view that changed
 * it, or null.
 */
public abstract class ReconcilableList {
  private final EnhancedListModel model = new EnhancedListModel();
  /**
   * Keyed by view, so views that are equal share one key and only the last list made is kept.
   */
  private final Map viewLists = new HashMap();

  public ReconcilableList(final Collection items, final View[] views) {
    for (Iterator i = items.iterator(); i.hasNext();) {
      // A null value marks an item that no view has changed.
      model.addElement(new MutableMapEntry(i.next(), null));
    }
    // The entries as a List whose changes go to the model, so its listeners hear them
    final ListModelList entries = new ListModelList(model) {
      public final void add(final int index, final Object entry) {
        ((DefaultListModel)getModel()).add(index, entry);
      }

      public final Object remove(final int index) {
        return ((DefaultListModel)getModel()).remove(index);
      }

      public final Object set(final int index, final Object entry) {
        return ((DefaultListModel)getModel()).set(index, entry);
      }
    };
    for (int x = 0; x < views.length; x++) {
      // Every view's list works on the same entries, so all views' changes go to the one model.
      viewLists.put(views[x], new ViewSpecificList(views[x], entries) {
        protected final Object getModifiableValue(final Object original) {
          return ReconcilableList.this.getModifiableValue(original);
        }
      });
    }
  }

  public final ListModel getModel() {
    return model;
  }

  /**
   * Each view mapped to its ViewSpecificList.
   */
  public final Map getViewLists() {
    // This is the map itself, not a copy; changes to it change this object's views.
    return viewLists;
  }

  /**
   * The copy of an item that a view edits, so that the other views keep the original.
   */
  protected abstract Object getModifiableValue(final Object original);
}
