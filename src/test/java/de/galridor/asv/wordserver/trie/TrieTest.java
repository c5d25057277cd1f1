/*
 * Tests lookup of word numbers through a trie built from a plain word list. The steps must run in
 * order: the list is prepared into index files, makeTrie writes the trie next to the list under
 * the suffix ".trie", and only then can a Trie be opened on that file and searched.
 */
package de.galridor.asv.wordserver.trie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import de.galridor.asv.wordserver.indexfile.BinFileStrColPreparer;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class TrieTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void findsWordsThatSharePrefixes() throws Exception {
        File list = folder.newFile("words");
        // The list is numbered by line from 1. The words share the prefix "Hau", differ only in
        // case ("Haus" and "haus"), or start with a non-ASCII letter ("Öl").
        Files.write(list.toPath(), "Haus\nHausboot\nHaut\nhaus\nÖl\n".getBytes("UTF-8"));
        new BinFileStrColPreparer(list.getPath());
        Trie.makeTrie(list.getPath());
        Trie trie = new Trie(list.getPath() + ".trie");
        // Each word on a shared branch resolves to its own number, and "haus" gets 4 apart from
        // "Haus", so the search is case-sensitive.
        assertEquals(Integer.valueOf(1), trie.search("Haus"));
        assertEquals(Integer.valueOf(2), trie.search("Hausboot"));
        assertEquals(Integer.valueOf(3), trie.search("Haut"));
        assertEquals(Integer.valueOf(4), trie.search("haus"));
        assertEquals(Integer.valueOf(5), trie.search("Öl"));
        // A prefix of stored words, a stored word with one more letter and a word outside the list
        // all give null, so a branch only counts where a word ends.
        assertNull(trie.search("Hau"));
        assertNull(trie.search("Hausboote"));
        assertNull(trie.search("Baum"));
    }
}
