package com.zenrovik.hashstore;

import java.io.File;
import java.io.IOException;

/**
 * SyncDiskHashtable is a DiskHashtable which synchronizes its put(), get(),
 * remove() and containsKey() methods.
 * 
 */

public class SyncDiskHashtable extends DiskHashtable {

	/**
	 * Create a SyncDiskHashtable in root.
	 * 
	 * @param root
	 *            The file where the table is held.
	 */
	public SyncDiskHashtable(File root) {
		super(root);
	}

	/**
	 * Only these four methods are synchronized; keys, elements, size and isEmpty still run without
	 * the lock.
	 */
	synchronized public Object put(Object key, Object value) throws IOException {
		return super.put(key, value);
	}

	synchronized public Object get(Object key) throws IOException {
		return super.get(key);
	}

	synchronized public Object remove(Object key) throws IOException {
		return super.remove(key);
	}

	synchronized public boolean containsKey(Object key) throws IOException {
		return super.containsKey(key);
	}

}
