/*
 * Tests a hashtable whose entries are kept in files inside a folder. It covers DiskHashtable (one
 * value per key), DuplicateDiskHashtable (many values per key, walked with a get/getNext cursor)
 * and their synchronised variants. Each test gets a fresh folder from TemporaryFolder. Opening a
 * new instance on the same folder checks that data was kept. Key lets a test set the hash itself
 * to force shared hashes or very large ones.
 */
package com.zenrovik.hashstore;

import static org.junit.Assert.*;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DiskHashtableTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** A key with a hash chosen by the test. */
	static class Key implements Serializable {
		private static final long serialVersionUID = 1L;
		final String name;
		final int hash;

		Key(String name, int hash) {
			this.name = name;
			this.hash = hash;
		}

		public int hashCode() {
			return hash;
		}

		/**
		 * Equality goes by name alone, so keys with one chosen hash and different names are
		 * distinct keys that share a hash.
		 */
		public boolean equals(Object o) {
			return o instanceof Key && ((Key) o).name.equals(name);
		}
	}

	/**
	 * The elements are sorted so that assertions don't depend on the order the table returns them
	 * in.
	 */
	private static List<Object> list(Enumeration e) {
		List<Object> l = new ArrayList<Object>();
		while (e.hasMoreElements()) {
			l.add(e.nextElement());
		}
		Collections.sort((List) l);
		return l;
	}

	@Test
	public void putGetRemoveAndKeysAfterReopening() throws Exception {
		File root = tmp.newFolder("table");
		DiskHashtable t = new DiskHashtable(root);
		// put returns the previous value, which is null for a new key. Replacing alpha returns
		// "one".
		assertNull(t.put("alpha", "one"));
		t.put("beta", "two");
		assertEquals("one", t.put("alpha", "uno"));
		assertEquals("uno", t.get("alpha"));
		assertNull(t.get("gamma"));

		// A second instance on the same folder sees both entries, with alpha holding its replaced
		// value.
		DiskHashtable reopened = new DiskHashtable(root);
		assertEquals(List.of("alpha", "beta"), list(reopened.keys()));
		assertEquals(List.of("two", "uno"), list(reopened.elements()));
		assertEquals(2, reopened.size());
		assertEquals("two", reopened.remove("beta"));
		assertFalse(reopened.containsKey("beta"));
		// A third instance confirms that the remove reached the folder.
		assertEquals(List.of("alpha"), list(new DiskHashtable(root).keys()));
	}

	@Test
	public void keysSharingAHashKeepTheirOwnValues() throws Exception {
		DiskHashtable t = new DiskHashtable(tmp.newFolder("same"));
		// All three keys hash to 42. Removing the middle one must leave the other two readable.
		t.put(new Key("a", 42), "A");
		t.put(new Key("b", 42), "B");
		t.put(new Key("c", 42), "C");
		assertEquals("B", t.remove(new Key("b", 42)));
		assertEquals("A", t.get(new Key("a", 42)));
		assertEquals("C", t.get(new Key("c", 42)));
	}

	@Test
	public void hashesBeyondNineDigitsAreStored() throws Exception {
		DiskHashtable t = new DiskHashtable(tmp.newFolder("big"));
		// Both hashes have ten digits, and 2000000001 is close to Integer.MAX_VALUE.
		t.put(new Key("x", 1000000000), "X");
		t.put(new Key("y", 2000000001), "Y");
		assertEquals("X", t.get(new Key("x", 1000000000)));
		assertEquals("Y", t.get(new Key("y", 2000000001)));
	}

	@Test
	public void duplicateTableKeepsEveryValueOfAKey() throws Exception {
		DuplicateDiskHashtable t = new DuplicateDiskHashtable(tmp.newFolder("dup"));
		t.put("k", "v1");
		t.put("k", "v2");
		t.put("k", "v3");
		t.put("other", "w");
		List<Object> values = new ArrayList<Object>();
		// get returns the first value of the key and sets the cursor. getNext advances until it
		// returns null. getCurrentKey and getCurrentValue report the entry under the cursor.
		for (Object v = t.get("k"); v != null; v = t.getNext()) {
			values.add(v);
			assertEquals("k", t.getCurrentKey());
			assertEquals(v, t.getCurrentValue());
		}
		// The values come back in the order they were put.
		assertEquals(List.of("v1", "v2", "v3"), values);

		// A new get starts over at the first value.
		assertEquals("v1", t.get("k"));
		assertEquals("v2", t.getNext());
		// removeCurrent deletes the value under the cursor (v2) and returns it, and the other
		// values stay.
		assertEquals("v2", t.removeCurrent());
		values.clear();
		for (Object v = t.get("k"); v != null; v = t.getNext()) {
			values.add(v);
		}
		assertEquals(List.of("v1", "v3"), values);

		// remove drops every value of k and leaves other keys untouched.
		t.remove("k");
		assertNull(t.get("k"));
		assertEquals("w", t.get("other"));
	}

	@Test
	public void synchronisedTablesShareOneFolderAcrossThreads() throws Exception {
		// Four threads each put 20 distinct keys, so all 80 must be present once every thread has
		// joined.
		final SyncDiskHashtable t = new SyncDiskHashtable(tmp.newFolder("sync"));
		Thread[] threads = new Thread[4];
		for (int i = 0; i < threads.length; i++) {
			final int n = i;
			threads[i] = new Thread() {
				public void run() {
					try {
						for (int j = 0; j < 20; j++) {
							t.put("k" + n + "_" + j, Integer.valueOf(j));
						}
					} catch (Exception e) {
						// An exception thrown in another thread doesn't fail the test by itself. A
						// lost put shows up as a wrong size instead.
						throw new RuntimeException(e);
					}
				}
			};
			threads[i].start();
		}
		for (Thread th : threads) {
			th.join();
		}
		assertEquals(80, t.size());
		assertEquals(Integer.valueOf(7), t.get("k3_7"));
		assertTrue(t.containsKey("k0_19"));
		assertEquals(Integer.valueOf(19), t.remove("k0_19"));

		// The synchronised duplicate table is used through the same cursor calls.
		SyncDuplicateDiskHashtable d = new SyncDuplicateDiskHashtable(tmp.newFolder("syncdup"));
		d.put("k", "a");
		d.put("k", "b");
		assertEquals("a", d.get("k"));
		assertEquals("b", d.getNext());
		assertEquals("b", d.removeCurrent());
		d.remove("k");
		assertNull(d.get("k"));
	}

	@Test
	public void duplicateGetWaitsForTheLockOfAnIteration() throws Exception {
		// Two values under k give the cursor a first and a second position to keep apart.
		final SyncDuplicateDiskHashtable d = new SyncDuplicateDiskHashtable(tmp.newFolder("lock"));
		d.put("k", "a");
		d.put("k", "b");
		Thread reader = new Thread() {
			public void run() {
				try {
					d.get("k");
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		};
		// The test thread holds the table's monitor while it iterates.
		synchronized (d) {
			// an iteration holding the table's lock: get must not move its position meanwhile
			assertEquals("a", d.get("k"));
			reader.start();
			// After 500 ms the reader is still alive, showing that its get waits for the monitor.
			reader.join(500);
			assertTrue(reader.isAlive());
			// getNext still returns b, so the reader's get has not reset the cursor.
			assertEquals("b", d.getNext());
		}
		// Once the monitor is released, the reader's get can finish.
		reader.join();
	}
}
