/*
 * Unchecked exception for term index failures, built from a message or a cause.
 */
package de.elbevia.text.docs;

public class TermIndexException extends RuntimeException {
	private static final long serialVersionUID = 5517542167483186420L;

	TermIndexException(String string) {
		super(string);
	}

	TermIndexException(Exception e) {
		super(e);
	}

}
