package de.galridor.asv.wordserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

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
        WordServer server = new FileReader(list.getPath(), false);
        assertEquals(Integer.valueOf(2), server.getNumberForWord("Straße"));
        assertEquals("Baum", server.getWordForNumber(3));
        assertEquals(Integer.valueOf(1), server.getMinWordNumber());
        assertEquals(Integer.valueOf(3), server.getMaxWordNumber());
        assertNull(server.getNumberForWord("Hau"));
        assertNull(server.getNumberForWord(""));
        assertNull(server.getWordForNumber(4));
        assertTrue(WordServerInstance.existsFileDump(list.getPath()));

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
        assertFalse(new File("wordserverTempFile.txt").exists());
        assertFalse(new File(name).exists());
    }

    @Test(expected = IllegalArgumentException.class)
    public void preparedFilesMissing() {
        new FileReader(new File(folder.getRoot(), "none").getPath(), true);
    }
}
