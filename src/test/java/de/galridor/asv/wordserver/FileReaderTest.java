/*
 * Tests a word server built from a plain word list, where words are numbered by line from 1 and
 * looked up in both directions. It also checks that building writes a dump which a second reader
 * opens in prepared mode, that new words collected one by one become a numbered list, and that two
 * threads asking for the same list path get one shared instance. Each test gets a fresh temporary
 * folder from the JUnit rule. The one exception is the temporary list file in the working
 * directory, which the tests check or delete themselves.
 */
package de.galridor.asv.wordserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.CyclicBarrier;
import java.util.concurrent.FutureTask;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FileReaderTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void buildsFromWordListAndMapsBothWays() throws Exception {
        File list = folder.newFile("words");
        Files.write(list.toPath(), "Haus\nStraße\nBaum\n".getBytes("UTF-8"));
        // With false the server is built from the raw list. Haus, Straße and Baum get 1, 2 and 3
        // in line order, so the minimum is 1 and the maximum is 3.
        WordServer server = new FileReader(list.getPath(), false);
        assertEquals(Integer.valueOf(2), server.getNumberForWord("Straße"));
        assertEquals("Baum", server.getWordForNumber(3));
        assertEquals(Integer.valueOf(1), server.getMinWordNumber());
        assertEquals(Integer.valueOf(3), server.getMaxWordNumber());
        // Lookups are exact only. A prefix of a stored word, the empty string and a number past
        // the maximum all give null.
        assertNull(server.getNumberForWord("Hau"));
        assertNull(server.getNumberForWord(""));
        assertNull(server.getWordForNumber(4));
        assertTrue(WordServerInstance.existsFileDump(list.getPath()));

        // With true nothing is built. The reader depends on the dump the first construction left
        // next to the list, as existsFileDump just confirmed.
        WordServer prepared = new FileReader(list.getPath(), true);
        assertEquals("Haus", prepared.getWordForNumber(prepared.getNumberForWord("Haus")));
    }

    @Test
    public void newWordsMakeANewWordList() {
        String name = new File(folder.getRoot(), "added").getPath();
        WordServer server = new FileReader(null, false);
        server.addNewWord("Zebra");
        server.addNewWord("Giraffe");
        server.endNewWordlist(name);
        assertEquals(Integer.valueOf(2), server.getNumberForWord("Giraffe"));
        assertEquals("Zebra", server.getWordForNumber(1));
        // After endNewWordlist, neither the temporary list in the working directory nor a file at
        // the given name is left behind, yet the numbers stay usable.
        assertFalse(new File("wordserverTempFile.txt").exists());
        assertFalse(new File(name).exists());
    }

    @Test
    public void newWordsStayWhenTheListCannotBeMoved() throws Exception {
        // This temporary file lives in the working directory, not the rule's folder, so the
        // finally block deletes it to keep the previous test's assertion valid on later runs.
        File temp = new File("wordserverTempFile.txt");
        try {
            WordServer server = new FileReader(null, false);
            server.addNewWord("Zebra");
            try {
                // The directory "none" does not exist, so moving the list fails with a
                // RuntimeException. The words must then remain in the temporary file as one
                // tab-separated line of 1, Zebra and 1.
                server.endNewWordlist(new File(folder.getRoot(), "none/added").getPath());
                fail();
            } catch (RuntimeException expected) {
            }
            assertEquals("1\tZebra\t1\n", new String(Files.readAllBytes(temp.toPath()), "UTF-8"));
        } finally {
            temp.delete();
        }
    }

    @Test
    public void twoThreadsGetOneInstance() throws Exception {
        String list = folder.newFile("shared").getPath();
        Files.write(new File(list).toPath(), "Haus\nBaum\n".getBytes("UTF-8"));
        // The two-party barrier releases both threads together, so both call getWordServerInstance
        // at nearly the same moment. assertSame shows they still receive one object.
        CyclicBarrier start = new CyclicBarrier(2);
        FutureTask<WordServerInstance> other = new FutureTask<WordServerInstance>(() -> {
            start.await();
            return WordServerInstance.getWordServerInstance(list);
        });
        new Thread(other).start();
        start.await();
        assertSame(WordServerInstance.getWordServerInstance(list), other.get());
    }

    @Test(expected = IllegalArgumentException.class)
    public void preparedFilesMissing() {
        // Prepared mode with no prepared files next to the path is refused with
        // IllegalArgumentException instead of building anything.
        new FileReader(new File(folder.getRoot(), "none").getPath(), true);
    }
}
