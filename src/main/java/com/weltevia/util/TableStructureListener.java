/*
 * Registered by ViewSpecificTableModel on its list's model. It turns every list-data event,
 * whatever its type or range, into a table-structure-changed event on that table model.
 */
package com.weltevia.util;

import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

class TableStructureListener implements ListDataListener {
  final ViewSpecificTableModel table;

  TableStructureListener(final ViewSpecificTableModel table) {
    super();
    this.table = table;
  }

  public final void contentsChanged(final ListDataEvent e) {
    table.fireTableStructureChanged();
  }

  public final void intervalAdded(final ListDataEvent e) {
    table.fireTableStructureChanged();
  }

  public final void intervalRemoved(final ListDataEvent e) {
    table.fireTableStructureChanged();
  }
}
