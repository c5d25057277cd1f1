/*
 * Runs one scenario against each IndexInterface implementation (in memory, JDBM and Berkeley) and
 * then tests the OwnDocuments and MetaDocuments stores. reAddReplacesTheTerms relies on the state
 * indexAndFind leaves behind: car removed and garden still indexed. Files go to a JUnit temporary
 * folder, except for BerkeleyIndex, which works in data/indexer under the working directory and is
 * cleaned up in finally.
 */
package de.elbevia.text.docs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import de.elbevia.text.description.Description;

public class IndexTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private final DocumentID garden = new DocumentID("garten.txt", 1, 10L, "h1", "peer");
	private final DocumentID car = new DocumentID("auto.txt", 1, 11L, "h2", "peer");

	private static Description terms(Object... keysAndWeights) {
		Description d = new Description();
		for (int i = 0; i < keysAndWeights.length; i += 2) {
			d.put((String) keysAndWeights[i], (Number) keysAndWeights[i + 1]);
		}
		return d;
	}

	/** indexes two documents, ranks them for a query, then removes one */
	private void indexAndFind(IndexInterface index) {
		// Garden puts weight on wort3 and wort8, while car's weight lies mostly on terms the query
		// lacks. By plain cosine, garden scores about 12.14/(10.42·1.41) ≈ 0.82 and car about
		// 30/(376·1.41) ≈ 0.06.
		index.add(garden, terms("wort1", 1.3, "wort2", 2.6, "wort3", 3.9, "wort4", 4.12, "wort8", 8.24));
		index.add(car, terms("wort1", 10.0, "wort2", 20.0, "wort3", 30.0, "wort10", 100.0, "wort20", 200.0, "wort30", 300.0));
		Map<DocumentID, Double> hits = index.getDocsByCosine(terms("wort3", 1.0, "wort8", 1.0));
		assertEquals(new HashSet<DocumentID>(Arrays.asList(garden, car)), hits.keySet());
		assertTrue(hits.get(garden) > hits.get(car));
		assertEquals(8.24, index.getTerms(garden).get("wort8"), 0);
		// After removal, car must be gone both from shared terms like wort1 and from terms only it
		// had.
		index.remove(car);
		assertEquals(Collections.singleton(garden), index.getDocsByCosine(terms("wort1", 1.0)).keySet());
		assertTrue(index.getDocsByCosine(terms("wort10", 1.0, "wort20", 1.0, "wort30", 1.0)).isEmpty());
		assertTrue(index.getDocsByCosine(new Description()).isEmpty());
	}

	/** adds the remaining document again with other terms */
	private void reAddReplacesTheTerms(IndexInterface index) {
		// Adding an indexed ID again replaces its terms instead of merging them, so wort8 no
		// longer finds garden.
		index.add(garden, terms("rose", 2.0));
		assertTrue(index.getDocsByCosine(terms("wort8", 1.0)).isEmpty());
		assertEquals(Collections.singleton(garden), index.getDocsByCosine(terms("rose", 1.0)).keySet());
		assertEquals(2.0, index.getTerms(garden).get("rose"), 0);
	}

	@Test
	public void memoryIndexFindsDocumentsAndIsSavedAndLoaded() {
		MemoryIndex index = new MemoryIndex();
		indexAndFind(index);
		String file = new File(tmp.getRoot(), "index.ser.gz").getPath();
		index.save(file);
		MemoryIndex loaded = new MemoryIndex();
		// A fresh instance is filled only from the saved file, so finding garden shows the
		// remaining index was written and read back.
		loaded.load(file);
		assertEquals(Collections.singleton(garden), loaded.getDocsByCosine(terms("wort4", 1.0)).keySet());
	}

	@Test
	public void jdbmTermIndexFindsDocuments() {
		// The container path is static and must be set before the index is built.
		JDBMTermIndex.containerName = new File(tmp.getRoot(), "p2p_storage").getPath();
		JDBMTermIndex index = new JDBMTermIndex("index", "catalogue", true);
		indexAndFind(index);
		reAddReplacesTheTerms(index);
	}

	@Test
	public void berkeleyIndexFindsDocuments() throws Exception {
		File home = new File("data/indexer");
		// Records whether the test creates data, so cleanup removes that folder only in that case
		// and leaves an existing one alone.
		boolean made = !new File("data").exists();
		home.mkdirs();
		try {
			BerkeleyIndex index = new BerkeleyIndex();
			indexAndFind(index);
			assertTrue(index.contains(garden));
			assertFalse(index.contains(car));
			reAddReplacesTheTerms(index);
		} finally {
			for (File f : home.listFiles()) {
				f.delete();
			}
			home.delete();
			if (made) {
				new File("data").delete();
			}
		}
	}

	@Test
	public void ownDocumentsSkipAnIndexedIdWithoutItsDocument() {
		OwnDocuments own = new OwnDocuments();
		Document doc = new Document(garden, terms("rose", 1.0));
		own.add(doc, terms("rose", 1.0));
		// The collection returned here is changed directly, which leaves garden's ID in the index
		// with no document behind it. Search must skip that ID.
		own.getAllDocumentsFast().remove(doc);
		assertTrue(own.search(terms("rose", 1.0)).isEmpty());
	}

	@Test
	public void storesThatCannotBeReadAreNotTakenAsLoaded() throws Exception {
		String file = new File(tmp.getRoot(), "docs").getPath();
		OwnDocuments own = new OwnDocuments();
		own.add(new Document(garden, terms("rose", 1.0)), terms("rose", 1.0));
		own.save(file, "ownDocuments");
		// Overwrites 200 bytes of the saved .db file with zeros.
		RandomAccessFile db = new RandomAccessFile(file + ".db", "rw");
		db.seek(8192); // within the stored record
		db.write(new byte[200]);
		db.close();
		// fail() throws an AssertionError, which is not a RuntimeException, so a load that wrongly
		// succeeds is not swallowed by the catch.
		try {
			new OwnDocuments().load(file, "ownDocuments");
			fail();
		} catch (RuntimeException e) {
		}
	}

	@Test
	public void metaDocumentsKeepTheBestWithinTheLimitAndAreSavedAndLoaded() throws Exception {
		Description profile = terms("baum", 1.0, "rose", 1.0);
		// Limit one, profile baum and rose. Weak shares only baum and strong shares both, so
		// adding strong evicts weak. A document sharing nothing with the profile is refused
		// outright.
		MetaDocuments md = new MetaDocuments(1, profile);
		Document weak = new Document(car, terms("baum", 1.0, "motor", 1.0));
		Document strong = new Document(garden, terms("baum", 1.0, "rose", 1.0));
		assertTrue(md.add(weak));
		assertTrue(md.add(strong));
		assertFalse(md.contains(weak));
		assertFalse(md.add(new Document(new DocumentID("x", 2, 1L, "h3", "p"), terms("motor", 1.0))));
		assertEquals(Collections.singleton(strong), md.search(terms("rose", 1.0)));
		assertTrue(md.search(terms("motor", 1.0)).isEmpty());

		String file = new File(tmp.getRoot(), "meta").getPath();
		md.save(file, "metaDocuments");
		// The larger limit still yields one document, because only strong was saved.
		MetaDocuments loaded = new MetaDocuments(10, profile);
		loaded.load(file, "metaDocuments");
		assertEquals(Collections.singleton(strong), loaded.getAllDocuments());
	}
}
