package com.zenrovik.hashstore;

import java.io.File;

/**
 * MultiIndexDiskHashtable. Holds a primary index and a list of secondary
 * indices.
 * 
 * The primary index uses a DiskHashtable. The secondary indices use either a
 * DiskHashtable, where there shall be no duplicates, or a
 * DuplicateDiskHashtable where multiple instances of the same key will exist.
 * 
 * This implementation takes no special account of synchronization.
 * 
 */

public class MultiIndexDiskHashtable {
	String PRIMARY = "P";
	String SECONDARY_UNIQUE = "U";
	String SECONDARY_NOTUNIQUE = "N";

	File root;
	DiskHashtable primary;
	DiskHashtable unique[];
	DuplicateDiskHashtable nonunique[];

	/**
	 * Creates a MultiIndexDiskHashtable in root, creating the directory if it
	 * does not exist.
	 * 
	 * @param root
	 *            The directory where the hashtable is held.
	 */
	public MultiIndexDiskHashtable(File root) {
		// Nothing is set up yet; the primary and index tables stay null and the remaining methods
		// do nothing or return null.
		this.root = root;
		if (DiskHashtable.checkExists(root)) {
			// listFiles on an existing plain file returns null and throws here.
			if (root.listFiles().length == 0) {
				return;
			}
		}
	}

	void createIndexes(int number, boolean unique[]) {

	}

	void put(Object key[], Object value) {

	}

	Object get(int index, Object key) {
		return null;
	}

	Object getNext(int index) {
		return null;
	}

	void remove(Object key[]) {

	}

	Object getPrimary(int index, Object key) {
		return null;
	}

	Object getNextPrimary(int index) {
		return null;
	}
}
