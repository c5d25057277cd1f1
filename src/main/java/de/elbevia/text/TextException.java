/*
 * Checked exception for this text package, with the four usual message and cause constructors.
 */
package de.elbevia.text;

public class TextException extends Exception {

	private static final long serialVersionUID = -8003686137686603967L;

	public TextException() {
		super();
	}

	public TextException(String message) {
		super(message);
	}

	public TextException(Throwable cause) {
		super(cause);
	}

	public TextException(String message, Throwable cause) {
		super(message, cause);
	}
}
