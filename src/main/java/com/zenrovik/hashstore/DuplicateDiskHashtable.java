package com.zenrovik.hashstore;

import java.io.File;
import java.io.IOException;

/**
 * DuplicateDiskHashtable is a hashtable which can store duplicate keys. The
 * getNext() method returns the next instance of a key if it exists. The current
 * key and value can be retrieved or removed by calling getCurrentKey() or
 * getCurrentValue() or removeCurrent().
 * 
 * This implementation takes no special account of synchronization. The get()
 * method will wipe out the current value of the getNext(), getCurrentKey() or
 * getCurrentValue() method.
 */

public class DuplicateDiskHashtable extends DiskHashtable {

	/**
	 * Create a DuplicateDiskHashtable in root.
	 * 
	 * @param root
	 *            The root of files where this structure is held.
	 */
	public DuplicateDiskHashtable(File root) {
		super(root);
	}

	/**
	 * Puts a key and value into the table. If there is a previous key, it is
	 * not overwritten, but marked as a duplicate.
	 * 
	 * @param key
	 *            The key to put.
	 * @param value
	 *            The value to put.
	 */
	public Object put(Object key, Object value) throws IOException {
		// Calling put without overwrite stores every put as a new slot, so earlier values for the
		// key remain.
		super.put(key, value, false);
		return null;
	}

	/**
	 * Gets the value associated with a key. If there are duplicate key, only
	 * the first value found is returned. To retrieve the other values, call the
	 * getNext() method.
	 * 
	 * @param key
	 *            The key to get.
	 * @return The first value associated with the key.
	 */
	public Object get(Object key) throws IOException {
		return super.get(key, false);
	}

	/**
	 * Returns the next value associated with the current key. If there are
	 * duplicates, this method will return the next one.
	 * 
	 * @return the next value associated with the current key.
	 */

	public Object getNext() throws IOException {
		// The key argument is ignored on a next lookup; the remembered key is used instead.
		return super.get(null, true);
	}

	/**
	 * Removes all instances of the key and their associated data.
	 * 
	 * @param key
	 *            The key to remove.
	 * @return null.
	 */
	public Object remove(Object key) throws IOException {
		// With ret false the base removal keeps going until every slot holding the key is gone.
		super.remove(key, false);
		return null;
	}

	/**
	 * Returns the current key if set.
	 * 
	 * @return the current key if set.
	 */
	public Object getCurrentKey() throws IOException {
		if (current == null) {
			return null;
		}
		return loadObject(new File(keyroot, current));
	}

	/**
	 * Returns the current value if set.
	 * 
	 * @return the current value if set.
	 */
	public Object getCurrentValue() throws IOException {
		if (current == null) {
			return null;
		}
		return loadObject(new File(dataroot, current));
	}

	/**
	 * Removes the current key and its associated data if set.
	 * 
	 * @return the value of the current key if set.
	 */
	public Object removeCurrent() throws IOException {
		if (current == null) {
			return null;
		}
		File f;
		Object old;
		String name = current;
		// current is cleared so the loop below can set it to the first later duplicate of currkey,
		// which is moved down one slot.
		current = null;
		f = new File(keyroot, name);
		if (!(f.exists())) {
			return null;
		}
		old = loadObject(new File(dataroot, name));
		new File(keyroot, name).delete();
		new File(dataroot, name).delete();

		// Now we have to look for duplicate keys
		do {
			name = incName(name, 1);
			f = new File(keyroot, name);
			if (!(f.exists())) {
				break;
			}
			if (current == null) {
				Object key = loadObject(f);
				if (key.equals(currkey)) {
					// The matching entry is about to be renamed into the slot below, so current
					// points to its new name.
					current = incName(name, -1);
				}
			}
			f.renameTo(new File(keyroot, incName(name, -1)));
			new File(dataroot, name).renameTo(new File(dataroot, incName(name,
					-1)));
		} while (true);
		return old;
	}

}
