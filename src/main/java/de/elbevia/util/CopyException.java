/*
 * Checked exception with an optional message and cause; callers must catch or declare it.
 */
package de.elbevia.util;

public class CopyException extends Exception {

	private static final long serialVersionUID = 4598601490509979492L;

	public CopyException() {
		super();
	}
	public CopyException(String msg) {
		super(msg);
	}
	public CopyException(String msg, Throwable e) {
		super(msg,e);
	}
}
