package de.elbevia.files2text;

import java.io.File;

/**
 * Interface for converting several file formats to plain text.
 */
public interface FileConverter {

	/**
	 * Returns the file's text, or null when it cannot be read or its type is not handled.
	 */
	public String convertFile(File file);

}
