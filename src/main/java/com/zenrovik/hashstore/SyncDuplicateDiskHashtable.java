package com.zenrovik.hashstore;

import java.io.File;
import java.io.IOException;

/**
 * SyncDuplicateDiskHashtable is a DuplicateDiskHashtable which uses
 * synchronized methods. Notice, the containsKey() method does not seem to make
 * sense on this object.
 * 
 */

public class SyncDuplicateDiskHashtable extends DuplicateDiskHashtable {

	/**
	 * Create a SyncDuplicateDiskHashtable in root.
	 * 
	 * @param root
	 *            The file where the table is held.
	 */
	public SyncDuplicateDiskHashtable(File root) {
		super(root);
	}

	/**
	 * get resets the current position that getNext and removeCurrent rely on, so it takes this
	 * lock too, as do the readers of that position.
	 */
	synchronized public Object put(Object key, Object value) throws IOException {
		return super.put(key, value);
	}

	synchronized public Object get(Object key) throws IOException {
		return super.get(key);
	}

	synchronized public Object getNext() throws IOException {
		return super.getNext();
	}

	synchronized public Object remove(Object key) throws IOException {
		return super.remove(key);
	}

	synchronized public Object removeCurrent() throws IOException {
		return super.removeCurrent();
	}

	synchronized public Object getCurrentKey() throws IOException {
		return super.getCurrentKey();
	}

	synchronized public Object getCurrentValue() throws IOException {
		return super.getCurrentValue();
	}

}
