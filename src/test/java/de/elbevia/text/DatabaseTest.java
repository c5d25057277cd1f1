/*
 * Tests Database end to end: it adds whole texts or ready descriptions, searches them, tracks the
 * own profile, saves and reloads, ranks meta documents, forwards queries to neighbours, and stems
 * and expands queries. Database.DATADIR is static and is shared by every Database, so each test
 * first points it at a fresh temporary folder and afterwards restores the old value. The helpers
 * build document IDs and unweighted term descriptions, and they read back the name of the best
 * search hit.
 */
package de.elbevia.text;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.SortedMap;
import java.util.SortedSet;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import de.elbevia.text.description.Description;
import de.elbevia.text.docs.Document;
import de.elbevia.text.docs.DocumentID;
import de.elbevia.text.neighbours.Neighbour;

public class DatabaseTest {

	/**
	 * Unicode escapes spell the umlauts and ß, so the text does not depend on how the source file
	 * is encoded.
	 */
	static final String GERMAN = "Der G\u00e4rtner pflanzt im Fr\u00fchling eine Rose in den Garten. "
			+ "Die Rose bl\u00fcht im Sommer, und der G\u00e4rtner gie\u00dft den Garten jeden Morgen.";
	static final String ENGLISH = "The mechanic repaired the engine of the car in the garage. "
			+ "After the repair the engine of the car ran well again.";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private String dataDir;

	@Before
	public void useTemporaryDataFolder() {
		// The old value is kept here because restoreDataFolder must put it back. Without that, the
		// static path would carry over into later tests.
		dataDir = Database.DATADIR;
		Database.DATADIR = new File(tmp.getRoot(), "data").getPath();
	}

	@After
	public void restoreDataFolder() {
		Database.DATADIR = dataDir;
	}

	/**
	 * Only the name varies between IDs. Removal later passes a freshly built ID for the same name,
	 * so the test expects IDs built this way to match the one that was added.
	 */
	private static DocumentID id(String name) {
		return new DocumentID(name, 1, 1L, name, "peer");
	}

	private static Description terms(String... words) {
		Description d = new Description();
		for (String w : words) {
			d.put(w);
		}
		return d;
	}

	/**
	 * Gives null for an empty result, so a missing hit fails the assertion instead of throwing
	 * from first().
	 */
	private static String first(SortedSet<Document> docs) {
		return docs.isEmpty() ? null : docs.first().getID().getFileName();
	}

	@Test
	public void findsAddedGermanAndEnglishTextsByTheirNouns() {
		Database db = new Database(null);
		assertTrue(db.add(id("garten.txt"), GERMAN));
		assertTrue(db.add(id("car.txt"), ENGLISH));
		assertEquals("garten.txt", first(db.search(terms("rose"))));
		assertEquals("car.txt", first(db.search(terms("engine"))));
		// The profile gathers terms from both texts. Garten occurs only in the German text, so
		// removing that text must drop it from the profile.
		assertTrue(db.getMyProfile().containsKey("garten"));
		assertTrue(db.getMyProfile().containsKey("engine"));
		db.removeDocument(id("garten.txt"));
		assertTrue(db.search(terms("rose")).isEmpty());
		assertTrue(!db.getMyProfile().containsKey("garten"));
	}

	@Test
	public void aNewDatabaseLoadsWhatWasSaved() throws Exception {
		Database db = new Database(null);
		db.add(id("garten.txt"), GERMAN);
		db.save();
		// This is a second instance on the same DATADIR, so everything it finds must come from
		// what save wrote.
		Database loaded = new Database(null);
		assertEquals("garten.txt", first(loaded.search(terms("rose"))));
		assertEquals(db.getMyProfile(), loaded.getMyProfile());
	}

	@Test
	public void aDatabaseKeepsItsStateInTheDataFolderOfItsHome() throws Exception {
		// A relative data folder is resolved under the home passed to the constructor. The last
		// assertion checks that the static value itself stays "data".
		Database.DATADIR = "data";
		Database db = new Database(tmp.getRoot().getPath());
		db.add(id("garten.txt"), GERMAN);
		db.save();
		assertTrue(new File(tmp.getRoot(), "data/own_documents.db").exists());
		assertEquals("data", Database.DATADIR);
	}

	@Test
	public void removingAllDocumentsLeavesAnEmptyProfile() {
		Database db = new Database(null);
		Description a = new Description(), b = new Description();
		// Garten gets weight from both documents, 39.55 and 16.80. The profile must end up empty,
		// even though adding and then subtracting these in floating point need not come back to
		// exactly zero.
		a.put("garten", 39.55); a.put("rose", 8.45);
		b.put("garten", 16.80); b.put("hecke", 3.1);
		db.add(new Document(id("a"), a), a);
		db.add(new Document(id("b"), b), b);
		db.removeDocument(id("a"));
		db.removeDocument(id("b"));
		assertTrue(db.getMyProfile().isEmpty());
	}

	@Test
	public void metaDocumentsAreRankedByTheChangedOwnProfile() {
		Database db = new Database(null);
		// With room for two, a (motor) and b (rose) fit. After the own document makes the profile
		// rose and garten, adding c overflows the limit, and a, which shares nothing with the new
		// profile, is the one dropped.
		db.setMaxNumberMetaDocs(2);
		Document b = new Document(id("b"), terms("rose")), c = new Document(id("c"), terms("rose", "garten"));
		db.addMetaDocument(new Document(id("a"), terms("motor")));
		db.addMetaDocument(b);
		db.add(new Document(id("own"), terms("rose", "garten")), terms("rose", "garten"));
		db.addMetaDocument(c);
		assertEquals(new HashSet<Document>(Arrays.asList(c, b)), db.getAllMetaDocuments());
	}

	@Test
	public void forwardsAQueryToTheNeighbourWithTheMatchingProfile() {
		Database db = new Database(null);
		db.add(id("garten.txt"), GERMAN);
		Neighbour gardener = new Neighbour(7, terms("rose", "garten"));
		Neighbour mechanic = new Neighbour(8, terms("engine"));
		assertTrue(db.addNeighbour(gardener, 3));
		assertTrue(db.addNeighbour(mechanic, 0));
		assertTrue(db.getAllNeighbours().contains(mechanic));
		// The mechanic was accepted, but only the gardener's profile holds rose, so the result
		// maps just the gardener, here to 2.
		SortedMap<Neighbour, Integer> to = db.forward(terms("rose"), 3);
		assertEquals(Collections.singleton(gardener), to.keySet());
		assertEquals(Integer.valueOf(2), to.get(gardener));
	}

	@Test
	public void aStemmedQueryFindsTheBaseForm() {
		Database db = new Database(null);
		db.add(id("garten.txt"), GERMAN);
		// The plural rosen must become the stored form rose, so the stemmed query reaches the
		// indexed German text.
		Description query = db.stemQuery("rosen");
		assertTrue(query.containsKey("rose"));
		assertEquals("garten.txt", first(db.search(query)));
	}

	@Test
	public void expandsAQueryByCooccurringWords() {
		Description expanded = new Database(null).expandQuery(terms("Politik"));
		assertTrue(expanded.containsKey("Politik"));
		assertTrue(expanded.containsKey("Bundestag"));
	}
}
