package de.galridor.asv.wordserver.trie;

import de.galridor.asv.coocc.Converter;
import de.galridor.asv.wordserver.indexfile.BinFileStrCol;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

/**
 * Finds the number of a word in a .trie file. The file starts with the offset of the root node;
 * a node holds its word number (-1 for none), its number of children, and for each child the
 * character and the child node's offset, all as 4-byte ints. makeTrie writes it from the word
 * list's .bin and .idx files (BinFileStrColPreparer).
 */
public class Trie {

    private byte[] trieFile = null;

    public Trie(String trieFileName) {
        trieFile = new byte[(int) new File(trieFileName).length()];
        try {
            RandomAccessFile reader = new RandomAccessFile(trieFileName, "r");
            reader.readFully(trieFile);
            reader.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * @return the number of the word, or null if it is not in the trie
     */
    public Integer search(String word) {
        // Offsets count from the start of the file, the 4-byte root offset included.
        int node = Converter.bytesToInt(trieFile, 0);
        for (int i = 0; i < word.length(); i++) {
            // A node at offset n holds its number at n and its child count at n + 4. Child c has
            // its character at n + 8 + 8c and its offset at n + 12 + 8c.
            int children = Converter.bytesToInt(trieFile, node + 4);
            int next = -1;
            for (int c = 0; c < children && next < 0; c++) {
                if (Converter.bytesToInt(trieFile, node + 8 + c * 8) == word.charAt(i)) {
                    next = Converter.bytesToInt(trieFile, node + 12 + c * 8);
                }
            }
            if (next < 0) {
                return null;
            }
            node = next;
        }
        // A node that only starts other words holds -1, which gives null. An empty word gives the
        // root's number.
        int number = Converter.bytesToInt(trieFile, node);
        return number < 0 ? null : new Integer(number);
    }

    /** writes fileName.trie holding the words of fileName.bin and .idx */
    public static void makeTrie(String fileName) {
        BinFileStrCol words = new BinFileStrCol(fileName);
        Node root = new Node();
        // Starting at getMinWordNr skips the leading numbers without a word. getWord gives null
        // for the other gaps.
        for (int nr = words.getMinWordNr(); nr <= words.getMaxWordNr(); nr++) {
            String word = words.getWord(new Integer(nr));
            if (word != null) {
                Node node = root;
                for (int i = 0; i < word.length(); i++) {
                    Character c = new Character(word.charAt(i));
                    if (!node.children.containsKey(c)) {
                        node.children.put(c, new Node());
                    }
                    node = (Node) node.children.get(c);
                }
                // When the same word comes again under a later number, that later number wins.
                node.number = nr;
            }
        }
        try {
            // The nodes are buffered because the root's offset, which must come first in the file,
            // is known only after all nodes are written.
            ByteArrayOutputStream nodes = new ByteArrayOutputStream();
            int rootOffset = write(root, new DataOutputStream(nodes));
            DataOutputStream out = new DataOutputStream(new FileOutputStream(fileName + ".trie"));
            out.writeInt(rootOffset);
            nodes.writeTo(out);
            out.close();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    /** writes the children before the node and returns the node's offset in the file */
    private static int write(Node node, DataOutputStream out) throws IOException {
        // Children are written first so their offsets are known when the node lists them, which
        // puts the root last.
        int[] offsets = new int[node.children.size()];
        int i = 0;
        for (Iterator it = node.children.values().iterator(); it.hasNext();) {
            offsets[i++] = write((Node) it.next(), out);
        }
        // The 4 is for the root offset that comes before the buffered nodes in the file.
        int offset = 4 + out.size();
        out.writeInt(node.number);
        out.writeInt(offsets.length);
        i = 0;
        // keySet and values of one TreeMap run in the same key order, so offsets[i] belongs to the
        // i-th character.
        for (Iterator it = node.children.keySet().iterator(); it.hasNext();) {
            out.writeInt(((Character) it.next()).charValue());
            out.writeInt(offsets[i++]);
        }
        return offset;
    }

    private static class Node {
        int number = -1;
        Map children = new TreeMap();
    }
}
