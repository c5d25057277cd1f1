/*
 * Read-only List view of a Swing ListModel: get and size read through to whichever model setModel
 * last installed, so the list follows the model's changes.
 */
package com.weltevia.util;

import java.util.AbstractList;

import javax.swing.ListModel;

public abstract class ListModelList extends AbstractList
{
	private ListModel model;
	public final ListModel getModel()
	{
		return model;
	}
	public final void setModel(ListModel model)
	{
		this.model = model;
	}
	public ListModelList(ListModel model)
	{
		super();
		setModel(model);
	}
	public final Object get(int index)
	{
		return getModel().getElementAt(index);
	}
	public final int size()
	{
		return getModel().getSize();
	}
}
