package com.weltevia.util.swing;

import javax.swing.tree.TreeModel;

/**
 * A tree model that also provides table columns for its nodes.
 * 
 */
public interface TreeTableModel extends TreeModel {

    /**
     * Returns the number table columns.
     * 
     * @return int - number of tree table columns
     */
    public int getColumnCount();

    /**
     * Returns the name of the table column at the specified index.
     * 
     * @param int
     *            index - the column index
     * @return String - the name of the column
     */
    public String getColumnName(int index);

    /**
     * Returns the Class of the tree table column at the specified index.
     * 
     * @param int
     *            index - the column index
     * @return Class - the Class of the column
     */
    public Class getColumnClass(int index);

    /**
     * Returns the value associated with the specified column for the tree node.
     * Note, that this parameter is of type Object.
     * 
     * @param Object
     *            obj - the tree node associated with a internal node of the tree displayed.
     * @param int - the column
     */
    public Object getValueAt(Object obj, int column);

    /**
     * Returns true, if the value at the specified column and row can be edited.
     * 
     * @return boolean - indicator whether edit is allowed
     */
    public boolean isCellEditable(Object anObject, int column);

    /**
     * Sets the value for the specified column and tree node. Note, the Object
     * parameter here.
     * 
     * @param Object
     *            obj - the change value
     * @param Object
     *            obj - the tree node associated with a internal node of the
     *            tree displayed.
     * @param int - the column index
     */
    public void setValueAt(Object aValue, Object anObject, int column);

}
