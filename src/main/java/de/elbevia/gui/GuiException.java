package de.elbevia.gui;

/**
 * Checked exception used by the GUI layer. It mostly wraps SQL and driver-loading failures.
 */
public class GuiException extends Exception {
	public GuiException() {		
		super();
	}
	public GuiException(String cause) {
		super(cause);
	}
	public GuiException(Throwable cause) {
		super(cause);
	}
	public GuiException(String cause, Throwable cause1) {
		super(cause, cause1);
	}
}
