/*
 * Presents a single column of a TableModel as a ListModel: the list size is the row count, and
 * element i is the cell at row i in the chosen column. A listener registered in the constructor
 * turns table delete, insert and update events into matching list interval events over the same
 * row range. Changing the column fires a contents change across every row.
 */
package com.weltevia.util.swing;

import javax.swing.AbstractListModel;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableModel;

import org.apache.log4j.Logger;

public class TableListModel extends AbstractListModel
{
    private static final Logger logger = Logger.getLogger(TableListModel.class);
    private final TableModel tableModel;

    public final TableModel getTableModel()
    {
        return tableModel;
    }

    private int columnIndex;

    public final int getColumnIndex()
    {
        return columnIndex;
    }

    public final void setColumnIndex(final int columnIndex1)
    {
        columnIndex = columnIndex1;
        // Skipped on an empty table, where the range would be 0 to -1.
        if (getSize() > 0)
        {
            fireContentsChanged(this, 0, getSize() - 1);
        }
    }


    public TableListModel(final TableModel tableModel, final int columnIndex)
    {
        this.tableModel = tableModel;
        // The table model must be assigned first, since this call reads the row count through it.
        setColumnIndex(columnIndex);

        getTableModel().addTableModelListener(new TableModelListener()
        {

            public void tableChanged(final TableModelEvent event)
            {
                if (TableListModel.logger.isDebugEnabled())
                {
                    TableListModel.logger.debug("Table model event occurred");
                }

                switch (event.getType())
                {
                    case TableModelEvent.DELETE:
                        // Listeners receive the table model, not this list, as the event source.
                        fireIntervalRemoved(event.getSource(),
                                event.getFirstRow(), event.getLastRow());
                        break;

                    case TableModelEvent.INSERT:
                        fireIntervalAdded(event.getSource(),
                                event.getFirstRow(), event.getLastRow());

                        break;

                    case TableModelEvent.UPDATE:
                        // Only updates touching all columns or the shown column affect the list
                        if (event.getColumn() == TableModelEvent.ALL_COLUMNS || event.getColumn() == getColumnIndex())
                        {
                            fireContentsChanged(event.getSource(),
                                    event.getFirstRow(), event.getLastRow());

                        }
                        break;

                    default:
                        // TableModelEvent defines only these three types; when assertions are
                        // disabled, any other type is ignored.
                        assert false;
                }
            }

        });
    }

    public final Object getElementAt(final int index)
    {
        return getTableModel().getValueAt(index, getColumnIndex());
    }

    public final int getSize()
    {
        return getTableModel().getRowCount();
    }
}
