/*
 * Checked exception that wraps driver and database errors from the dialog, with the four standard
 * constructors.
 */
package de.elbevia.gui;

public class GuiException extends Exception {
	public GuiException() {		
		super();
	}
	public GuiException(String message) {
		super(message);
	}
	public GuiException(Throwable cause) {
		super(cause);
	}
	public GuiException(String message, Throwable cause) {
		super(message, cause);
	}
}
