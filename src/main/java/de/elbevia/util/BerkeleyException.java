package de.elbevia.util;

public class BerkeleyException extends RuntimeException {

	private static final long serialVersionUID = 3689071724000583409L;

	/**
	 * Package-private constructor, so only classes in de.elbevia.util create it.
	 */
	BerkeleyException(String string) {
		super(string);
	}

	
}
