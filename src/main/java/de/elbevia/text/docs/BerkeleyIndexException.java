/*
 * Unchecked exception BerkeleyIndex throws in place of database, serialization and encoding
 * failures.
 */
package de.elbevia.text.docs;

public class BerkeleyIndexException extends RuntimeException {
	
	private static final long serialVersionUID = 3689071724893583409L;

	BerkeleyIndexException(String string) {
		super(string);
	}

}
