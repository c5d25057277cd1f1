/*
 * Tests BasicHuReader, which answers lookups from tab-separated files in one folder (titles,
 * abstracts, authors, publication-to-author lists and citations) and from one text file per ID.
 * setUp writes three publications and three authors and builds a reader on the folder path with a
 * trailing separator. Single lookups of a missing ID throw EntityNotFoundException, while bulk
 * lookups leave missing IDs out.
 */
package de.calbezo.wm.torel.topicextraction.hu_citeseer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Arrays;
import java.util.TreeMap;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class BasicHuReaderTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private BasicHuReader reader;

	/** Writes the five Hu files, one line each string, into dir. */
	static void writeHuFiles(File dir) throws IOException {
		// Each line is an ID, a tab, then the value.
		write(new File(dir, BasicHuReader.TITLE), "1\tTopic Extraction", "2\tCitation Graphs", "3\tAuthor Networks");
		write(new File(dir, BasicHuReader.TEXT), "1\tHow topics are found", "3\tWho writes with whom");
		write(new File(dir, BasicHuReader.AUTHOR), "10\tA. Smith", "11\tB. Jones", "12\tC. Miller");
		// The value is a space-separated list of author IDs, kept in the order written.
		write(new File(dir, BasicHuReader.PUB2AUTH), "1\t10 11", "2\t11", "3\t12 10");
		// The first field is the citing publication and the second the cited one, so 3 cites 2,
		// then 1.
		write(new File(dir, BasicHuReader.CITES), "1\t2", "3\t2", "3\t1");
	}

	/**
	 * Writes each string as one line ending in \n, replacing any earlier file content.
	 */
	static void write(File file, String... lines) throws IOException {
		FileWriter writer = new FileWriter(file);
		for (String line : lines) writer.write(line + "\n");
		writer.close();
	}

	@Before
	public void setUp() throws IOException {
		writeHuFiles(tmp.getRoot());
		reader = new BasicHuReader(tmp.getRoot().getPath() + File.separator);
	}

	@Test
	public void titlesAndTexts() throws IOException {
		assertEquals("Citation Graphs", reader.getTitleByID(2));
		assertEquals("Who writes with whom", reader.getAbstractByID(3));
		// 9 has no title, so it is left out. The TreeMap makes the printed order fixed.
		assertEquals("{1=Topic Extraction, 3=Author Networks}", new TreeMap<Integer, String>(reader.getTitlesByID(Arrays.asList(3, 1, 9))).toString());
		// 2 has no line in the text file and is left out.
		assertEquals("{3=Who writes with whom}", reader.getAbstractsByID(Arrays.asList(2, 3)).toString());
		try {
			// A single lookup of the same missing abstract throws instead.
			reader.getAbstractByID(2);
			fail("no abstract of 2");
		} catch (EntityNotFoundException e) {
		}
	}

	@Test
	public void authorsOfPublications() throws IOException {
		// The unknown publication 4 still gets a key, with an empty list.
		assertEquals("{1=[10, 11], 4=[]}", new TreeMap<Integer, Object>(reader.getAuthorsOfPublication(Arrays.asList(1, 4))).toString());
		assertEquals("B. Jones", reader.getAuthorNameByID(11));
		// The unknown author 13 is left out.
		assertEquals("{10=A. Smith, 12=C. Miller}", new TreeMap<Integer, String>(reader.getAuthorNamesByID(Arrays.asList(10, 12, 13))).toString());
		// Names map back to IDs, and the unknown name is dropped.
		assertEquals("{12=C. Miller}", reader.getAuthorIdsByName(Arrays.asList("C. Miller", "D. Nobody")).toString());
	}

	@Test
	public void authorNameIsTheWholeField() throws IOException {
		// The author file is rewritten after the reader was built, and the lookup sees the new
		// content. Only the whole field "Smith" matches, not "John Smith".
		write(new File(tmp.getRoot(), BasicHuReader.AUTHOR), "3\tJohn Smith", "12\tSmith");
		assertEquals("{12=Smith}", reader.getAuthorIdsByName(Arrays.asList("Smith")).toString());
	}

	@Test
	public void publicationsOfAuthors() throws IOException {
		// 10 stands first in the file and last on line 3, 11 last on line 1 and alone on line 2
		assertEquals("{1=[10, 11], 3=[12, 10]}", new TreeMap<Integer, Object>(reader.getPublicationsForAuthorIDs(Arrays.asList(10), true)).toString());
		// With false, each publication lists only the asked-for author 11, not all of its authors.
		assertEquals("{1=[11], 2=[11]}", new TreeMap<Integer, Object>(reader.getPublicationsForAuthorIDs(Arrays.asList(11), false)).toString());
	}

	@Test
	public void citationsAndCitings() throws IOException {
		// Citations of 3 come in file order.
		assertEquals("{3=[2, 1]}", reader.getCitations(3).toString());
		// Publications 1 and 3 both cite 2. The queried ID 2 also appears, with an empty list.
		assertEquals("{1=[2], 2=[], 3=[2]}", new TreeMap<Integer, Object>(reader.getCitings(2)).toString());
	}

	@Test
	public void fullText() throws IOException {
		// Full text comes from <id>.txt in the folder, with each line followed by one space.
		write(new File(tmp.getRoot(), "5.txt"), "first line", "second line");
		assertEquals("first line second line ", reader.getFullTextByID(5));
		try {
			// With no 6.txt, the lookup throws.
			reader.getFullTextByID(6);
			fail("no text of 6");
		} catch (EntityNotFoundException e) {
		}
	}
}
