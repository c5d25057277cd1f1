package de.galridor.asv.wordserver.indexfile;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.util.TreeMap;

/**
 * Writes the .bin and .idx files that BinFileStrCol reads from a word list in UTF-8. A line holds
 * either a word, numbered by its line (from 1), or its number, a tab and the word, and may go on
 * with more tab-separated fields, which are not read (FileReader.addNewWord writes
 * "number TAB word TAB 1").
 */
public class BinFileStrColPreparer {

    public BinFileStrColPreparer(String textFile) {
        try {
            // TreeMap keeps the numbers sorted, so lastKey is the highest. When a number repeats,
            // its last word wins.
            TreeMap words = new TreeMap();
            BufferedReader reader = new BufferedReader(new InputStreamReader(
                    new FileInputStream(textFile), "UTF-8"));
            String line;
            int lineNr = 0;
            while ((line = reader.readLine()) != null) {
                lineNr++;
                String[] fields = line.split("\t");
                // A line with a tab takes its number from the first field. A non-number there ends
                // the run in the catch before any file is written.
                if (fields.length > 1) {
                    words.put(new Integer(fields[0].trim()), fields[1]);
                } else if (line.length() > 0) {
                    words.put(new Integer(lineNr), line);
                }
            }
            reader.close();

            // .bin: the words' bytes end to end; .idx: for each number from 1, where its word ends
            DataOutputStream bin = new DataOutputStream(new FileOutputStream(textFile + ".bin"));
            DataOutputStream idx = new DataOutputStream(new FileOutputStream(textFile + ".idx"));
            // Numbers below 1 are never written. With no words both files are empty, which
            // existsFileDump reports as missing.
            int last = words.isEmpty() ? 0 : ((Integer) words.lastKey()).intValue();
            for (int nr = 1; nr <= last; nr++) {
                String word = (String) words.get(new Integer(nr));
                if (word != null) {
                    bin.write(word.getBytes("UTF-8"));
                }
                // Every number up to the highest gets an end, so a gap repeats the previous end
                // and reads as an empty span.
                idx.writeInt(bin.size());
            }
            bin.close();
            idx.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
