/*
 * Unchecked exception TNTIterator throws when a line doesn't split into word and tag.
 */
package te.utils;

/*
 *	implementation-specific TNTIterator-RuntimeException
 *
 */
public class TNTIteratorException extends RuntimeException {
	private static final long serialVersionUID = 2925067235715046474L;

	TNTIteratorException(String string) {
		super(string);
	}
}
