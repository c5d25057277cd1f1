/*
 * Builds a file-based HSQLDB database in a temporary folder from the citeseer.sql schema resource.
 * It fills it with two documents, three author rows and two relations, then opens a Database on
 * the same path before each test. Tests read a full document with its authors and relations, check
 * that a missing id gives null when the test flag is set, read the text of the connection-based
 * wrapper and run the search methods. The setup connection is closed before Database opens the
 * path, and After closes the Database.
 */
package de.calbezo.wm.torel.topicextraction.querydb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DatabaseTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private Database db;

	@Before
	public void makeDatabase() throws Exception {
		String path = new File(tmp.getRoot(), "db").getPath();
		// Loads the HSQLDB driver class so DriverManager can resolve the jdbc:hsqldb URL.
		Class.forName("org.hsqldb.jdbcDriver");
		Connection con = DriverManager.getConnection("jdbc:hsqldb:" + path, "sa", "");
		Scanner schema = new Scanner(Database.class.getResourceAsStream("citeseer.sql"), "UTF-8");
		Statement stmt = con.createStatement();
		// The delimiter \A matches only at the start of input, so next returns the whole schema as
		// one token. Text from -- to the end of each line is dropped, then the rest is cut into
		// statements at each semicolon.
		for (String sql : schema.useDelimiter("\\A").next().replaceAll("--.*", "").split(";")) {
			// Blank pieces, such as the one after the last semicolon, are skipped so only real
			// statements are executed.
			if (sql.trim().length() > 0) stmt.execute(sql);
		}
		// Values follow the column order of the documents table; the test later reads them back as
		// date, title, description, contributor, format, source and language.
		insert(con, "INSERT INTO documents VALUES (?, ?, ?, ?, ?, ?, ?, ?)",
				42, java.sql.Date.valueOf("2007-03-01"), "Topic Extraction", "How topics are found", "CiteSeer", "pdf", "http://example.org/42.pdf", "en");
		insert(con, "INSERT INTO documents VALUES (?, ?, ?, ?, ?, ?, ?, ?)",
				7, java.sql.Date.valueOf("2006-11-20"), "Citation Graphs", "Links between papers", "CiteSeer", "ps", "http://example.org/7.ps", "en");
		insert(con, "INSERT INTO authors VALUES (?, ?, ?, ?)", 42, "Ann Smith", "Main Street 1", "Some University");
		insert(con, "INSERT INTO authors VALUES (?, ?, ?, ?)", 42, "Bob Jones", "Elm Road 2", "Other Institute");
		insert(con, "INSERT INTO authors VALUES (?, ?, ?, ?)", 7, "Bob Jones", "Elm Road 2", "Other Institute");
		// Document 42 gets two relations, type 1 to 7 and type 2 to 99; 99 has no document row,
		// yet the relation still comes back in the first test.
		insert(con, "INSERT INTO relations VALUES (?, ?, ?)", 42, 1, 7);
		insert(con, "INSERT INTO relations VALUES (?, ?, ?)", 42, 2, 99);
		// The setup connection is closed before Database opens the same path, so only one
		// connection holds the database during the tests.
		con.close();
		db = new Database(path);
		db.open();
	}

	private static void insert(Connection con, String sql, Object... values) throws Exception {
		PreparedStatement stmt = con.prepareStatement(sql);
		// JDBC parameters are numbered from 1, so value i goes to parameter i + 1.
		for (int i = 0; i < values.length; i++) stmt.setObject(i + 1, values[i]);
		stmt.executeUpdate();
	}

	@After
	public void close() throws Exception {
		db.close();
	}

	/**
	 * Reduces documents to their ids, in list order, so a result compares as one string.
	 */
	private static List<Integer> ids(List<IDocument> docs) {
		List<Integer> ids = new ArrayList<Integer>();
		for (IDocument doc : docs) ids.add(doc.getId());
		return ids;
	}

	@Test
	public void documentWithAuthorsAndRelations() throws Exception {
		IDocument doc = db.getDocumentById(42);
		assertEquals("2007-03-01", doc.getDate().toString());
		assertEquals("Topic Extraction", doc.getTitle());
		assertEquals("How topics are found", doc.getDescription());
		assertEquals("CiteSeer pdf http://example.org/42.pdf en",
				doc.getContributor() + " " + doc.getFormat() + " " + doc.getSource() + " " + doc.getLanguage());
		// The two authors come back in insertion order, so index 1 is the second author row, whose
		// affiliation is checked.
		assertEquals("[Ann Smith, Bob Jones]", doc.getAuthors().toString());
		assertEquals("Other Institute", doc.getAuthors().get(1).getAffiliation());
		List<Relation> relations = doc.getRelations();
		assertEquals(2, relations.size());
		assertEquals(1, relations.get(0).getType());
		assertEquals(7, relations.get(0).getURI());
		assertEquals(2, relations.get(1).getType());
		assertEquals(99, relations.get(1).getURI());
		assertEquals(99, doc.getRelationsByType(2).get(0).getURI());
	}

	@Test
	public void missingDocumentIsNullWhenTested() throws Exception {
		// With the second argument true, an unknown id yields null; the next line shows the same
		// call still returns an existing document.
		assertNull(db.getDocumentById(12345, true));
		assertEquals("Citation Graphs", db.getDocumentById(7, true).getTitle());
	}

	@Test
	public void wrapperTextSeparatesTitleAndDescription() {
		// The wrapper works from the open connection and an id, and its text is the title and the
		// description joined by one space.
		assertEquals("Topic Extraction How topics are found", new DocumentDBWrapper(db.getCon(), 42).getText());
	}

	@Test
	public void allDocuments() throws Exception {
		// All documents are listed in ascending id order, 7 before 42, although 42 was inserted
		// first.
		assertEquals("[7, 42]", ids(db.getAllDocuments()).toString());
	}

	@Test
	public void searches() throws Exception {
		assertEquals("[42]", ids(db.getDocuments(10, 50)).toString());
		// Here 42 comes before 7, unlike getAllDocuments, so these assertions rely on the order
		// each search returns.
		assertEquals("[42, 7]", ids(db.getDocumentsByAuthor(new Author("Bob Jones", "Elm Road 2", "Other Institute"))).toString());
		// Name and affiliation searches match a part of the stored text: a surname alone finds the
		// author, and "Institute" finds the affiliation held by rows of both documents.
		assertEquals("[42]", ids(db.getDocumentsByAuthorName("Smith")).toString());
		assertEquals("[42, 7]", ids(db.getDocumentsByAffiliationName("Institute")).toString());
		// A part of a word in a title is enough, and only the document whose title contains it is
		// returned.
		assertEquals("[7]", ids(db.getDocumentsByTitle("Graph")).toString());
	}

	@Test(expected = RuntimeException.class)
	public void missingDatabaseIsRefused() {
		// A path with no database behind it is refused in the constructor with a RuntimeException,
		// before open is ever called.
		new Database(new File(tmp.getRoot(), "nodb").getPath());
	}
}
