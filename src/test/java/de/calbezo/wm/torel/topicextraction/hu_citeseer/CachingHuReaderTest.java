/*
 * Checks that CachingHuReader, built over a data folder and a separate cache folder, keeps
 * answering with what it first read even after the data files change or vanish. The first test
 * reads a title and an abstract, overwrites the data files, and still expects the old values. A
 * mixed request takes only the uncached id from the data. The second test checks that asking for
 * one author of a publication does not leave a shortened author list behind.
 */
package de.calbezo.wm.torel.topicextraction.hu_citeseer;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.util.Arrays;
import java.util.TreeMap;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CachingHuReaderTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void answersFromCacheAfterFirstRead() throws Exception {
		File data = tmp.newFolder("data");
		BasicHuReaderTest.writeHuFiles(data);
		CachingHuReader reader = new CachingHuReader(data.getPath() + File.separator, tmp.newFolder("cache").getPath() + File.separator);
		assertEquals("Topic Extraction", reader.getTitleByID(1));
		assertEquals("{3=Who writes with whom}", reader.getAbstractsByID(Arrays.asList(3)).toString());

		BasicHuReaderTest.write(new File(data, BasicHuReader.TITLE), "1\tChanged", "2\tChanged too");
		BasicHuReaderTest.write(new File(data, BasicHuReader.TEXT), "3\tChanged");
		assertEquals("Topic Extraction", reader.getTitleByID(1));
		assertEquals("{3=Who writes with whom}", reader.getAbstractsByID(Arrays.asList(3)).toString());
		// what the cache lacks is read from the data and cached as well
		assertEquals("{1=Topic Extraction, 2=Changed too}", new TreeMap<Integer, String>(reader.getTitlesByID(Arrays.asList(1, 2))).toString());
		// With the title file deleted, id 2 can only come from the cache, which proves the mixed
		// request above stored it.
		new File(data, BasicHuReader.TITLE).delete();
		assertEquals("Changed too", reader.getTitleByID(2));
	}

	@Test
	public void cachesOnlyWholeAuthorLists() throws Exception {
		File data = tmp.newFolder("data");
		BasicHuReaderTest.write(new File(data, BasicHuReader.PUB2AUTH), "5\t1 2 3");
		CachingHuReader reader = new CachingHuReader(data.getPath() + File.separator, tmp.newFolder("cache").getPath() + File.separator);
		// Publication 5 lists authors 1, 2 and 3, but a query for author 1 alone gives just [1];
		// the next assertion shows that this subset was not cached as the publication's author
		// list.
		assertEquals("{5=[1]}", reader.getPublicationsForAuthorIDs(Arrays.asList(1), false).toString());
		assertEquals("{5=[1, 2, 3]}", reader.getAuthorsOfPublication(Arrays.asList(5)).toString());
	}
}
