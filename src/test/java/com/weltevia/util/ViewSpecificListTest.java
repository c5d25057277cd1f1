/*
 * Covers a ReconcilableList shared by two views, each of which gets its own list through
 * getViewLists. Edits made in one view stay in that view. An item one view has edited cannot be
 * removed or edited through the other.
 */
package com.weltevia.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

import org.junit.Test;

public class ViewSpecificListTest {
  /**
   * Two distinct views, made as empty anonymous subclasses.
   */
  private final View mine = new View() {};
  private final View other = new View() {};
  private final ReconcilableList list = new ReconcilableList(Arrays.asList(new Object[] {
      new StringBuffer("a"), new StringBuffer("b")}), new View[] {mine, other}) {
    // Gives the editing view its own StringBuffer copy of an item, so the other view keeps the
    // original.
    protected Object getModifiableValue(final Object original) {
      return new StringBuffer(original.toString());
    }
  };
  /**
   * A table model over the list as view mine sees it, with one column that shows each entry's
   * text.
   */
  private final ViewSpecificTableModel table = new ViewSpecificTableModel(list, mine) {
    public Object getValue(final Object entry, final int column) {
      return entry.toString();
    }

    // Replaces the buffer's whole content with the new value.
    public void update(final Object entry, final int column, final Object value) {
      ((StringBuffer)entry).replace(0, entry.toString().length(), (String)value);
    }

    public int getColumnCount() {
      return 1;
    }
  };

  private String rows(final View view) {
    return list.getViewLists().get(view).toString();
  }

  @Test
  public void eachViewSeesOnlyItsOwnEdits() {
    final List events = new ArrayList();
    table.addTableModelListener(new TableModelListener() {
      public void tableChanged(final TableModelEvent e) {
        events.add(e);
      }
    });
    // The edit, the insert and the removal happen through view mine only.
    table.setValueAt("A", 0, 0);
    table.add(2, new StringBuffer("c"));
    table.remove(1);
    assertEquals("[A, c]", rows(mine));
    assertEquals("A", table.getValueAt(0, 0));
    assertEquals(2, table.getRowCount());
    // The other view still sees the untouched originals.
    assertEquals("[a, b]", rows(other));
    // update, structure change and insert, delete
    assertEquals(4, events.size());
    // After a second removal in view mine, the shared model still holds two items.
    table.remove(1);
    assertEquals(2, list.getModel().getSize());
  }

  @Test
  public void anItemEditedByOneViewCannotBeChangedByAnother() {
    table.setValueAt("A", 0, 0);
    // Once mine has edited item 0, the other view may neither remove it nor get it for
    // modification. Both attempts throw IllegalStateException and leave that view's rows as they
    // were.
    final ViewSpecificList others = (ViewSpecificList)list.getViewLists().get(other);
    try {
      others.remove(0);
      fail("removed an item another view edited");
    }
    catch (IllegalStateException expected) {
    }
    try {
      others.getForModification(0);
      fail("edited an item another view edited");
    }
    catch (IllegalStateException expected) {
    }
    assertEquals("[a, b]", rows(other));
  }
}
