/*
 * Runs CorpusAssembly for authors 12 and 11 over Hu files written to a temporary folder and checks
 * the documents and authors it builds. A reflection swap replaces the assembly's private reader
 * before generate runs. The assertions show three things: a text joins title and abstract, a
 * document without an abstract has a null description, and an author shared by two publications is
 * one object. The author map also holds author 10, who was not asked for.
 */
package de.calbezo.wm.torel.topicextraction.hu_citeseer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.TreeMap;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import de.calbezo.wm.torel.topicextraction.querydb.IDocument;

public class CorpusAssemblyTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void generatesDocumentsOfTheAuthors() throws Exception {
		BasicHuReaderTest.writeHuFiles(tmp.getRoot());
		CorpusAssembly corpus = new CorpusAssembly(Arrays.asList(12, 11));
		// the reader of the Hu files in the temporary folder instead of BasicHuReader.DIR
		Field reader = CorpusAssembly.class.getDeclaredField("reader");
		reader.setAccessible(true);
		reader.set(corpus, new BasicHuReader(tmp.getRoot().getPath() + File.separator));
		// generate is called only after the swap, so the corpus is read from the test files.
		corpus.generate();

		TreeMap<Integer, IDocument> docs = new TreeMap<Integer, IDocument>(corpus.getPubId2DocumentObject());
		assertEquals("[1, 2, 3]", docs.keySet().toString());
		IDocument doc = docs.get(3);
		assertEquals("Author Networks Who writes with whom", doc.getText());
		assertEquals("[A. Smith, C. Miller]", doc.getAuthors().toString());
		assertEquals(null, docs.get(2).getDescription());
		assertEquals("[10, 11, 12]", new TreeMap<Integer, Object>(corpus.getAuthId2AuthorObject()).keySet().toString());
		// assertSame, not assertEquals: both publications must refer to the very same author
		// object.
		assertSame(docs.get(1).getAuthors().get(0), doc.getAuthors().get(0));
	}
}
