package com.zenrovik.hashstore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.text.DecimalFormat;
import java.util.Enumeration;

/**
 * DiskHashtable is a simple hash table implementation which reads and writes
 * items to disk. Its interface is modelled on the Hashtable class with the
 * addition of a clear() and deleteTable() method which, respectively, clears
 * the cache and deletes it from disk. The get() and put() methods carry with
 * them the additional overheads of converting to and from files.
 * 
 * The hashcode of the key is reduced to a string of nine digits which is
 * decomposed into a hierarchy of directories, so that each entry is held in
 * the following two files:
 * 
 * <pre>
 * (&lt;root&gt;/Key/d7d8/d5d6/d3d4/nd0d1d2)
 * (&lt;root&gt;/Data/d7d8/d5d6/d3d4/nd0d1d2)
 * </pre>
 * 
 * These files hold, respectively, the key and the value of the object to be
 * stored. The digits "d0".."d8" are the digits of the hash, and "n" starts
 * at zero and is incremented for each further key with the same hash.
 * 
 * This implementation takes no special account of synchronization. The get()
 * method will wipe out the current value of the getNext() method.
 * 
 * See also SyncDiskHashtable and DuplicateDiskHashtable.
 * 
 */

public class DiskHashtable {

	/**
	 * DEPTH sets both the number of directory levels walked by the enumerator and the width of the
	 * hash suffix that incName keeps.
	 */
	static final int DEPTH = 4;
	static final int NOTSET = -1;

	private static final int DELETE_FILES = 0;
	private static final int DELETE_ALL = 1;
	private static final int COUNT = 2;

	static final int KEYS = 0;
	static final int ELEMENTS = 1;

	private static final String KEY = "Key";
	private static final String DATA = "Data";

	/**
	 * The modulus keeps every reduced hash inside the nine digits the formatter pads to.
	 */
	private static final int MOD = 1000000000;
	private static final DecimalFormat df = new DecimalFormat("000000000");

	protected File root, keyroot, dataroot;
	protected String current;
	protected Object currkey;
	private boolean ready;

	/**
	 * Create a DiskHashtable in root.
	 * 
	 * @param root
	 *            The file where the table is held.
	 */
	public DiskHashtable(File root) {
		this.root = root;
		ready = false;
		checkDirs();
	}

	/**
	 * The ready flag lets deleteTable force the directories to be rebuilt on the next put, get or
	 * remove.
	 */
	protected void checkDirs() {
		if (ready) {
			return;
		}
		checkExists(root);
		keyroot = new File(root, KEY);
		checkExists(keyroot);
		dataroot = new File(root, DATA);
		checkExists(dataroot);
		ready = true;
	}

	/**
	 * Returns true only when the file already existed; the result of mkdir is not checked.
	 */
	static boolean checkExists(File f) {
		if (!(f.exists())) {
			f.mkdir();
			return false;
		}
		return true;
	}

	/**
	 * Maps the key to the value. An exception will be thrown if either key or
	 * value is null.
	 * 
	 * @param key
	 *            The key.
	 * @param value
	 *            The value.
	 */
	public Object put(Object key, Object value) throws IOException {
		return put(key, value, true);
	}

	/**
	 * Maps the key to the value, optionally overwriting existing values.
	 * 
	 * @param key
	 *            The key.
	 * @param value
	 *            The value.
	 * @param overwrite
	 *            If true, overwrites existing values.
	 * @return the previous value of a key if overwrite is true.
	 */
	protected Object put(Object key, Object value, boolean overwrite)
			throws IOException {
		checkDirs();
		if (value == null) {
			throw new NullPointerException();
		}
		// Entries sharing a hash sit in consecutive slots n, n+1, ...; the first empty slot ends
		// the run, so the run must stay gap-free.
		String name = getLocation(key);
		noDirectories(name, true);
		File f;
		Object valret = null;
		for (;;) {
			f = new File(keyroot, name);
			if (!(f.exists())) {
				saveObject(f, key);
				saveObject(new File(dataroot, name), value);
				current = name;
				currkey = key;
				return null;
			} else {
				// Without overwrite a matching key is passed over, so the value lands in a fresh
				// slot after it as a duplicate.
				if (overwrite) {
					if (key.equals(loadObject(f))) {
						f = new File(dataroot, name);
						valret = loadObject(f);
						saveObject(f, value);
						current = name;
						currkey = key;
						return valret;
					}
				}
				name = incName(name, 1);
			}
		}
	}

	/**
	 * Gets the value associated with key.
	 * 
	 * @param key
	 *            The key.
	 */
	public Object get(Object key) throws IOException {
		return get(key, false);
	}

	protected Object get(Object key, boolean next) throws IOException {
		checkDirs();
		String name;
		if (!next) {
			name = getLocation(key);
			// A missing directory level means nothing with this hash was ever stored.
			if (noDirectories(name, false)) {
				return null;
			}
		} else {
			// A next lookup resumes one slot after the last hit and reuses its key, so each call
			// steps to the following duplicate.
			if (current == null) {
				return null;
			}
			name = incName(current, 1);
			key = currkey;
		}
		File f;
		Object valret = null;
		for (;;) {
			f = new File(keyroot, name);
			// The first empty slot ends the run, and it also clears the remembered position used
			// by the next lookup.
			if (!f.exists()) {
				current = null;
				currkey = null;
				return null;
			}
			if (key.equals(loadObject(f))) {
				current = name;
				currkey = key;
				return loadObject(new File(dataroot, name));
			}
			name = incName(name, 1);
		}
	}

	protected Object remove(Object key, boolean ret) throws IOException {
		checkDirs();
		String name = getLocation(key);
		if (noDirectories(name, false)) {
			return null;
		}
		File f;
		Object valret = null;
		outer: for (;;) {
			f = new File(keyroot, name);
			if (!f.exists()) {
				return null;
			} else {
				if (key.equals(loadObject(f))) {
					f = new File(dataroot, name);
					valret = loadObject(f);
					new File(keyroot, name).delete();
					f.delete();
					// Need to deal with duplicates: shift the following
					// entries down one slot, then recheck this slot
					String s = name;
					do {
						s = incName(s, 1);
						f = new File(keyroot, s);
						if (!(f.exists())) {
							if (ret)
								return valret;
							else
								continue outer;
						}
						f.renameTo(new File(keyroot, incName(s, -1)));
						new File(dataroot, s).renameTo(new File(dataroot,
								incName(s, -1)));
					} while (true);

				}
				name = incName(name, 1);
			}
		}
	}

	/**
	 * Removes the key and its associated data.
	 * 
	 * @param key
	 *            The key to remove.
	 * @return The value associated with the key.
	 */
	public Object remove(Object key) throws IOException {
		return remove(key, true);
	}

	private boolean noDirectories(String name, boolean make) {
		File f;
		// With DEPTH 4 this visits i = 2, 5, 8: the first one, two and three directory names of a
		// path such as "90/78/56/0123".
		for (int i = 2; i < DEPTH * 3 - 3; i += 3) {
			f = new File(keyroot, name.substring(0, i));
			if (!f.exists()) {
				if (make) {
					f.mkdir();
					f = new File(dataroot, name.substring(0, i));
					f.mkdir();
				} else {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Indicates whether a given key is in the table.
	 * 
	 * @param key
	 *            The key whose existence is to be indicated.
	 * @return true if the key was in the table, false, otherwise.
	 */
	public boolean containsKey(Object key) throws IOException {
		// A stored value is never null, since put rejects null, so a null result means the key is
		// absent.
		if (get(key) == null) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Determines whether this hashtable is empty or not.
	 * 
	 * @return true if there are no keys in the table.
	 */
	public boolean isEmpty() {
		if (!ready) {
			return true;
		}
		return !(keys().hasMoreElements());
	}

	/**
	 * Returns the number of keys in the table.
	 * 
	 * @return the number of items stored in the table.
	 */
	public int size() {
		if (!ready) {
			return 0;
		}
		return goThroughFiles(keyroot, COUNT);
	}

	/**
	 * Returns an enumerator of the keys in the table. There is no particular
	 * order in which they are returned.
	 * 
	 * @return The enumerator of keys.
	 */
	public Enumeration keys() {
		return new Enumerator(KEYS);
	}

	/**
	 * Returns an enumerator of the values in the table. There is no particular
	 * order in which they are returned.
	 * 
	 * @return The enumerator of values.
	 */
	public Enumeration elements() {
		return new Enumerator(ELEMENTS);
	}

	/**
	 * Restores the hashtable to its original state, but retains the cache
	 * structure of directories.
	 */
	synchronized public void clear() {
		if (!ready) {
			return;
		}
		goThroughFiles(keyroot, DELETE_FILES);
		goThroughFiles(dataroot, DELETE_FILES);
	}

	/**
	 * Removes the hashtable from the disk, including its root directory. The
	 * hashtable can be used again, in which case its directories are created
	 * anew.
	 */
	synchronized public void deleteTable() {
		if (!ready) {
			return;
		}
		goThroughFiles(keyroot, DELETE_ALL);
		goThroughFiles(dataroot, DELETE_ALL);
		root.delete();
		ready = false;
	}

	/**
	 * listFiles returns null if f is not a readable directory, which would throw here.
	 */
	private int goThroughFiles(File f, int mode) {
		File fs[] = f.listFiles();
		int count = 0;
		for (int i = 0; i < fs.length; i++) {
			if (fs[i].isDirectory()) {
				count += goThroughFiles(fs[i], mode);
			} else {
				if (mode == COUNT) {
					count++;
				} else {
					fs[i].delete();
				}
			}
		}
		if (mode == DELETE_ALL) {
			f.delete();
		}
		return count;
	}

	/**
	 * The slot number is everything after the last separator except its final three hash digits:
	 * "0123" with increment 1 gives "1123", and "10123" gives "11123".
	 */
	protected String incName(String old, int increment) {
		int start = old.lastIndexOf(File.separatorChar) + 1;
		int end = old.length();
		int file = Integer.parseInt(old.substring(start, end
				- DiskHashtable.DEPTH + 1))
				+ increment;
		return old.substring(0, start) + file
				+ old.substring(end - DiskHashtable.DEPTH + 1);
	}

	protected String getLocation(Object key) {
		// Masking the sign bit keeps the value non-negative. For hash 123456789 the formatted
		// string "123456789" gives "89/67/45/0123".
		int hash = (key.hashCode() & 0x7FFFFFFF) % MOD;
		String h = df.format(hash);
		StringBuffer sb = new StringBuffer(13);
		sb.append(h.substring(7)).append(File.separator);
		sb.append(h.substring(5, 7)).append(File.separator);
		sb.append(h.substring(3, 5)).append(File.separator);
		sb.append(0).append(h.substring(0, 3));
		return sb.toString();
	}

	protected void saveObject(File f, Object obj) throws IOException {
		ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(f));
		out.writeObject(obj);
		out.close();
	}

	protected Object loadObject(File f) throws IOException {
		ObjectInputStream in = new ObjectInputStream(new FileInputStream(f));
		Object val = null;
		try {
			val = in.readObject();
		} catch (ClassNotFoundException cnfe) {
			throw new IOException("Class not found");
		}
		in.close();
		return val;
	}

	private class Enumerator implements Enumeration {
		int type;
		File lists[][] = new File[DEPTH][];
		int levelcnt[] = new int[DEPTH];

		Enumerator(int type) {
			this.type = type;
			for (int i = 0; i < DEPTH; i++) {
				levelcnt[i] = NOTSET;
			}
			checkDirs();
		}

		/**
		 * Each level keeps its own listing and cursor, so one walk resumes where the last left
		 * off; peek finds the next file without moving past it.
		 */
		private File sequenceThroughFiles(File startpoint, int level,
				boolean peek) throws IOException {

			if (levelcnt[level] == NOTSET) {
				lists[level] = startpoint.listFiles();
				levelcnt[level] = 0;
			}
			// A finished listing is reset to NOTSET so that it is listed afresh the next time that
			// level is entered.
			if (levelcnt[level] == lists[level].length) {
				levelcnt[level] = NOTSET;
				return null;
			}
			File currfile = lists[level][levelcnt[level]];
			if (currfile.isDirectory()) {
				File newfile = null;
				do {
					if ((newfile = sequenceThroughFiles(currfile, level + 1,
							peek)) == null) {
						levelcnt[level]++;
						if (levelcnt[level] == lists[level].length) {
							levelcnt[level] = NOTSET;
							return null;
						}
						currfile = lists[level][levelcnt[level]];
						continue;
					} else {
						return newfile;
					}
				} while (true);
			} else {
				if (!peek)
					levelcnt[level]++;
				return currfile;
			}
		}

		public boolean hasMoreElements() {
			try {
				if ((sequenceThroughFiles(
						type == KEYS ? keyroot : dataroot, 0, true)) == null) {
					return false;
				}
				return true;
			} catch (IOException ioe) {
				return false;
			}
		}

		public Object nextElement() {
			try {
				File currfile;
				currfile = sequenceThroughFiles(
						type == KEYS ? keyroot : dataroot, 0, false);
				if (currfile == null) {
					return null;
				}
				return loadObject(currfile);
			} catch (IOException ioe) {
				return null;
			}
		}
	}

}
