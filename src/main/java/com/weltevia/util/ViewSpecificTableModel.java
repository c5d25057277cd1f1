package com.weltevia.util;

import javax.swing.table.AbstractTableModel;

/**
 * ViewSpecificTableModel is a view of a reconcilable list which represents
 * data filtered for a specific view, only displaying rows matching the view.
 * Keys are never shown to the extending class.
 * <p>
 * Additionally, event notification is handled by this abstract class. A simple
 * add or remove of a row is managed by the rowsInserted and rowsDeleted event
 * types. Any change to the model of the reconcilable list marks the table
 * structure as changed.
 */
public abstract class ViewSpecificTableModel extends AbstractTableModel {
  private final View view;
  private final ReconcilableList list;

  protected final View getView() {
    return view;
  }

  protected final ReconcilableList getList() {
    return list;
  }

  protected ViewSpecificTableModel(final ReconcilableList list, final View view) {
    this.list = list;
    this.view = view;

    // Every change to the underlying model refreshes the whole table structure.
    getList().getModel().addListDataListener(new TableStructureListener(this));
  }

  public final int getRowCount() {
    return ((ViewSpecificList)getList().getViewLists().get(getView())).size();
  }

  public final Object getValueAt(final int row, final int col) {
    return getValue(((ViewSpecificList)getList().getViewLists().get(getView())).get(row), col);
  }

  /**
   * Get the column value for the specified entry in the list.
   * 
   * @param entry The entry in the list (value, not key, entry)
   * @param column The column for which the value should be returned
   * @return The value
   */
  public abstract Object getValue(final Object entry, final int column);

  /**
   * Edits the view's own copy of the row, then notifies table listeners of the cell change.
   */
  public final void setValueAt(final Object value, final int row, final int col) {
    update(((ViewSpecificList)getList().getViewLists().get(getView())).getForModification(row), col,
        value);
    fireTableCellUpdated(row, col);
  }

  /**
   * Update the value in the specified column and row of the specified entry in
   * the list.
   * 
   * @param entry The entry in the list (value, not key, entry)
   * @param column The column whose value should be updated
   * @param value The object which should replace the existing object
   */
  public abstract void update(final Object entry, final int column, final Object value);

  /**
   * The row event follows the list add. The model listener also fires a structure change.
   */
  public final void add(final int index, final Object value) {
    ((ViewSpecificList)getList().getViewLists().get(getView())).add(index, value);
    fireTableRowsInserted(index, index);
  }

  public final void remove(final int index) {
    ((ViewSpecificList)getList().getViewLists().get(getView())).remove(index);
    fireTableRowsDeleted(index, index);
  }
}
