package melrafen.gui;

import javax.swing.tree.DefaultMutableTreeNode;

import melrafen.util.Address;

/**
 * This class is a specific TreeNode that shows an address
 * together with a text label
 * 
 */
public class AddressTreeNode extends DefaultMutableTreeNode {
	private static final long serialVersionUID = -6572301417445321291L;
	
	private Address address;
	private String text;
	
	public AddressTreeNode ( Address anAddress, String aText ) {
		// The address is copied through the Address copy constructor, so later changes to the
		// caller's object are not reflected in this node.
		address = new Address ( anAddress );
		text = aText;
	}
	
	public Address getAddress () {
		return address;
	}
	
	/**
	 * The tree displays this string, so the label text comes before the address.
	 */
	public String toString () {
		return new String ( text + " " + address.toString() );
	}
	
}
