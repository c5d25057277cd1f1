package de.galridor.asv.wordserver.indexfile;

import de.galridor.asv.coocc.Converter;

import java.io.File;
import java.io.RandomAccessFile;

/**
 * Reads the words of the files BinFileStrColPreparer writes. The .idx file holds, for each word
 * number from 1, a 4-byte end offset into the .bin file, which holds the words' UTF-8 bytes end to
 * end. Word n runs from the end of n-1 (0 for n=1) up to its own end; an empty span is a number
 * without a word.
 */
public class BinFileStrCol {

    protected byte[] indexFile = null;

    protected RandomAccessFile dataFileReader = null;

    private int minWordNr = 0;

    public BinFileStrCol(String fileName) {
        if (!existsFileDump(fileName)) {
            throw new IllegalArgumentException("Prepared binary files for "
                    + fileName + " do not exist.");
        }
        // The whole index is kept in memory. Its length divided by 4 is the highest word number.
        indexFile = new byte[(int) new File(fileName + ".idx").length()];
        try {
            RandomAccessFile reader = new RandomAccessFile(fileName + ".idx", "r");
            reader.readFully(indexFile);
            reader.close();
            dataFileReader = new RandomAccessFile(fileName + ".bin", "r");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Walking down from the top leaves minWordNr at the lowest number whose span is not empty,
        // or at 0 if no number has a word.
        for (int nr = getMaxWordNr(); nr > 0; nr--) {
            if (end(nr) > end(nr - 1)) {
                minWordNr = nr;
            }
        }
    }

    /**
     * True only when both .bin and .idx exist and are non-empty.
     */
    public static boolean existsFileDump(String fileName) {
        return new File(fileName + ".bin").length() > 0
                && new File(fileName + ".idx").length() > 0;
    }

    /**
     * Number 0 ends at 0, so word 1 starts at the start of .bin. With ends 5, 5, 9, word 2 is
     * empty and word 3 is bytes 5 to 8.
     */
    private int end(int nr) {
        return nr < 1 ? 0 : Converter.bytesToInt(indexFile, (nr - 1) * 4);
    }

    public int getMaxWordNr() {
        return indexFile.length / 4;
    }

    public int getMinWordNr() {
        return minWordNr;
    }

    /**
     * @return the word with this number, or null where there is none
     */
    public synchronized String getWord(Integer nr) {
        if (nr == null || nr < 1 || nr > getMaxWordNr() || end(nr) == end(nr - 1)) {
            return null;
        }
        byte[] bytes = new byte[end(nr) - end(nr - 1)];
        try {
            dataFileReader.seek(end(nr - 1));
            dataFileReader.readFully(bytes);
            return new String(bytes, "UTF-8");
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }
}
