/*
 * Stand-in for the language identifier JLanI, which no package repository serves: the checked
 * exception a Request throws when it is given no text or no words to check.
 */
package JLanI.kernel;

public class RequestException extends Exception {

	private static final long serialVersionUID = 1L;

	public RequestException(String message) {
		super(message);
	}
}
