/*
 * Unchecked exception thrown by TNTRuntime and TNTIterator; its constructor is package-private.
 */
package te.utils;

// custom exception for TNTRuntime
public class TNTRunTimeException extends RuntimeException {
	private static final long serialVersionUID = 1855645899442355522L;

	TNTRunTimeException(String string) {
		super(string);
	}	

}
