/*
 * Confirms that a ListModelList reads through to its ListModel: it sees later additions and
 * switches models on setModel.
 */
package com.weltevia.util;

import static org.junit.Assert.assertEquals;

import javax.swing.DefaultListModel;

import org.junit.Test;

public class ListModelListTest {
	@Test
	public void theListShowsTheCurrentModel() {
		DefaultListModel model = new DefaultListModel();
		model.addElement("a");
		// The empty braces make an anonymous subclass; 'b', added afterwards, must still appear.
		ListModelList list = new ListModelList(model) {};
		model.addElement("b");
		assertEquals("[a, b]", list.toString());
		assertEquals(1, list.indexOf("b"));
		DefaultListModel other = new DefaultListModel();
		other.addElement("c");
		list.setModel(other);
		assertEquals("[c]", list.toString());
	}
}
