/*
 * Tests the util classes against files in a JUnit temporary folder: file digests and validation,
 * object serialization to files and Base64, maps stored as XML, BerkeleyMap storing descriptions,
 * the saved config, and the blocking behaviour of RealSynchronizedBlockingQueue.
 */
package de.elbevia.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.codec.binary.Base64;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import de.elbevia.text.description.Description;
import de.elbevia.text.docs.DocumentID;

public class UtilTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void fileDigestValidatesTheContent() throws Exception {
		File f = tmp.newFile("a.txt");
		Files.write(f.toPath(), "Hallo Welt".getBytes("UTF-8"));
		// The expected value is computed independently, as the Base64 of the SHA-1 of the file's
		// UTF-8 bytes. Appending one character must then fail validation.
		String expected = Base64.encodeBase64String(MessageDigest.getInstance("SHA1").digest("Hallo Welt".getBytes("UTF-8")));
		assertEquals(expected, FileUtils.getDigest(f));
		assertTrue(FileUtils.validate(f, expected));
		Files.write(f.toPath(), "Hallo Welt!".getBytes("UTF-8"));
		assertFalse(FileUtils.validate(f, expected));
	}

	@Test
	public void objectsAreSavedAndLoaded() {
		// The folders new/folder do not exist yet, so save must create them.
		String name = new File(tmp.getRoot(), "new/folder/desc.ser").getPath();
		Description d = new Description();
		d.put("haus", 2.0);
		FileUtils.save(d, name);
		assertEquals(d, FileUtils.load(name));
		assertEquals(d, FileUtils.fromBase64(FileUtils.toBase64(d)));
	}

	@Test
	public void mapIsWrittenAsXmlAndReadBack() throws Exception {
		Map<String, String> m = new HashMap<String, String>();
		m.put("peername", "elbe");
		m.put("localport", "5433");
		// An empty value must survive the round trip as an empty string.
		m.put("peerid", "");
		String file = new File(tmp.getRoot(), "m.xml").getPath();
		DOMWrapper.saveXML(m, file);
		assertEquals(m, DOMWrapper.loadXML(file));
		// A file that does not exist gives null rather than an empty map or an exception.
		assertNull(DOMWrapper.loadXML(new File(tmp.getRoot(), "none.xml").getPath()));
	}

	@Test
	public void berkeleyMapStoresDescriptions() {
		// The map is stored in the temporary root. An empty description must come back equal to a
		// new one.
		BerkeleyMap bm = new BerkeleyMap(tmp.getRoot().getPath());
		Description d = new Description();
		d.put("rose", 2.0);
		bm.put("doc1", d);
		bm.put("doc2", new Description());
		assertEquals(d, bm.get("doc1"));
		assertEquals(new Description(), bm.get("doc2"));
	}

	@Test
	public void berkeleyMapGivesItsKeysAndNullForAMissingOne() {
		BerkeleyMap bm = new BerkeleyMap(tmp.getRoot().getPath());
		// A DocumentID works as a key. Asking with a String key that was never stored gives null.
		DocumentID id = new DocumentID("garten.txt", 1, 0, "abc", 10, "peer1");
		bm.put(id, new Description());
		assertEquals(Collections.singleton(id), bm.keySet());
		assertNull(bm.get("missing"));
	}

	@Test
	public void configFileIsSavedAndRead() {
		ConfigImpl c = new ConfigImpl();
		// Adding /home/a again with false moves it out of the true list, so true ends up holding
		// only /home/b.
		c.addPath("/home/a", true);
		c.addPath("/home/b", true);
		c.addPath("/home/a", false);
		String file = new File(tmp.getRoot(), "settings.ser").getPath();
		assertTrue(new ConfigFileImpl(file, c).save());
		Config read = new ConfigFileImpl(file).getConfig();
		assertArrayEquals(new String[] {"/home/b"}, read.getPaths(true));
		assertArrayEquals(new String[] {"/home/a"}, read.getPaths(false));
		assertNull(new ConfigFileImpl(new File(tmp.getRoot(), "none.ser").getPath()).getConfig());
	}

	@Test(timeout = 5000)
	public void queueBlocksWhenFullOrEmpty() throws Exception {
		// Capacity is one, so the queue is full after a single element.
		final RealSynchronizedBlockingQueue<String> q = new RealSynchronizedBlockingQueue<String>(1);
		q.add("a");
		// Offer on a full queue returns false at once instead of blocking.
		assertFalse(q.offer("b"));
		Thread producer = new Thread() {
			public void run() {
				q.add("b");
			}
		};
		producer.start();
		// The producer is blocked in add until this poll frees the slot. Join then makes sure "b"
		// is in before it is polled.
		assertEquals("a", q.poll());
		producer.join();
		assertEquals("b", q.poll());
		Thread consumer = new Thread() {
			public void run() {
				// Polls an empty queue and blocks until the main thread adds "c", then puts "c!"
				// back.
				q.add(q.poll() + "!");
			}
		};
		consumer.start();
		q.add("c");
		consumer.join();
		assertEquals("c!", q.poll());
		// offer and addAll beyond the room left wake a waiting consumer
		final StringBuffer taken = new StringBuffer();
		Thread waiter = new Thread() {
			public void run() {
				for (int i = 0; i < 3; i++) taken.append(q.poll());
			}
		};
		waiter.start();
		while (waiter.getState() != Thread.State.WAITING) Thread.sleep(1);
		// The waiter is already blocked in poll. This offer must succeed and wake it, and addAll
		// must get two elements through a queue that holds one at a time.
		assertTrue(q.offer("d"));
		q.addAll(Arrays.asList("e", "f"));
		waiter.join();
		assertEquals("def", taken.toString());
	}
}
