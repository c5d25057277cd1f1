/*
 * Tests the column that maps word numbers to words. A numbered list is first turned into prepared
 * files by BinFileStrColPreparer, and then BinFileStrCol reads them back by number, so the
 * preparer must run before the column is opened.
 */
package de.galridor.asv.wordserver.indexfile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class BinFileStrColTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void readsNumberedWordsWithGaps() throws Exception {
        File list = folder.newFile("numbered");
        // Each line holds a number, a tab and the word, with an optional third column. The lines
        // are out of order and skip numbers, so the range is 3 to 7 with 5 and 6 missing.
        Files.write(list.toPath(), "7\tÄrger\t12\n3\tHaus\t1\n4\tBaum\n".getBytes("UTF-8"));
        new BinFileStrColPreparer(list.getPath());
        BinFileStrCol column = new BinFileStrCol(list.getPath());
        assertEquals(3, column.getMinWordNr());
        assertEquals(7, column.getMaxWordNr());
        assertEquals("Haus", column.getWord(3));
        assertEquals("Baum", column.getWord(4));
        assertEquals("Ärger", column.getWord(7));
        // Numbers inside a gap (5), below the minimum (1), above the maximum (8) and negative
        // numbers all give null rather than an error.
        assertNull(column.getWord(5));
        assertNull(column.getWord(1));
        assertNull(column.getWord(8));
        assertNull(column.getWord(-1));
        // Without a preparer run for this path, there is no dump to find.
        assertFalse(BinFileStrCol.existsFileDump(list.getPath() + ".other"));
    }
}
