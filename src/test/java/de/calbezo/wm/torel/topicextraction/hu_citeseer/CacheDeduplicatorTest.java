/*
 * Tests CacheDeduplicator.deduplicate, which rewrites the cites and pub2auth files in a folder so
 * that each key has one line holding its merged, de-duplicated values, each followed by a space.
 * sorted reads a file's lines in sorted order, since line order is not part of what is checked.
 */
package de.calbezo.wm.torel.topicextraction.hu_citeseer;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CacheDeduplicatorTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void mergesRepeatedKeys() throws Exception {
		File cites = new File(tmp.getRoot(), BasicHuReader.CITES);
		File pub2auth = new File(tmp.getRoot(), BasicHuReader.PUB2AUTH);
		// Key 1 appears three times with 2, 3 and 2 again, so it merges to "2 3 ".
		BasicHuReaderTest.write(cites, "1\t2", "1\t3", "1\t2", "4\t5");
		// Key 3 has 7 8 and 8 9, which merge to "7 8 9 ".
		BasicHuReaderTest.write(pub2auth, "3\t7 8 ", "3\t8 9 ", "6\t7 ");
		CacheDeduplicator.deduplicate(tmp.getRoot().getPath() + File.separator);
		assertEquals("[1\t2 3 , 4\t5 ]", sorted(cites).toString());
		assertEquals("[3\t7 8 9 , 6\t7 ]", sorted(pub2auth).toString());
	}

	private static List<String> sorted(File file) throws Exception {
		List<String> lines = Files.readAllLines(file.toPath());
		Collections.sort(lines);
		return lines;
	}
}
