package de.galridor.asv.coocc;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

/**
 * Writes the .bin, .idx and .meta files that BinFileMultColFile and BinFileMultColRam read, from
 * the text file of the same name. Each line of the text holds columns numbers, separated by white
 * space: the position (from 1) and the columns-1 values of one row. Rows of a position keep the
 * order of the text. The files are written only when they are missing or older than the text.
 */
public class BinFileMultColPreparer {

    /**
     * Only the .bin time is compared with the text, once all prepared files exist.
     */
    public BinFileMultColPreparer(String fileName, int columns) {
        File text = new File(fileName);
        if (!text.isFile() || (BinFileMultColFile.existsFileDump(fileName)
                && new File(fileName + ".bin").lastModified() >= text.lastModified())) {
            return;
        }
        try {
            // The TreeMap keeps positions ascending, so the output is in position order whatever
            // order the text has.
            TreeMap rows = new TreeMap();
            BufferedReader reader = new BufferedReader(new FileReader(text));
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.trim().length() == 0) {
                    continue;
                }
                String[] cells = line.trim().split("\\s+");
                // A bad number or too few cells fails here, before any output file is opened.
                // Cells beyond columns are ignored.
                Integer position = new Integer(cells[0]);
                if (!rows.containsKey(position)) {
                    rows.put(position, new ArrayList());
                }
                int[] values = new int[columns - 1];
                for (int j = 0; j < columns - 1; j++) {
                    values[j] = Integer.parseInt(cells[j + 1]);
                }
                ((List) rows.get(position)).add(values);
            }
            reader.close();

            // .idx: for each position from 1, the row where its data ends
            DataOutputStream bin = new DataOutputStream(new FileOutputStream(fileName + ".bin"));
            DataOutputStream idx = new DataOutputStream(new FileOutputStream(fileName + ".idx"));
            Integer firstNode = null;
            // end counts the rows written so far. For example, position 1 with 2 rows, 2 with none
            // and 3 with 1 row gives .idx 2, 2, 3.
            int end = 0;
            // Positions below 1 get no index entry, and their rows are not written.
            int last = rows.isEmpty() ? 0 : ((Integer) rows.lastKey()).intValue();
            for (int position = 1; position <= last; position++) {
                List list = (List) rows.get(new Integer(position));
                if (list != null) {
                    if (firstNode == null) {
                        firstNode = new Integer(position);
                    }
                    for (int i = 0; i < list.size(); i++) {
                        int[] values = (int[]) list.get(i);
                        for (int j = 0; j < values.length; j++) {
                            bin.writeInt(values[j]);
                        }
                        end++;
                    }
                }
                // Written for every position, even one without rows, so .idx holds 4 bytes per
                // position up to the last.
                idx.writeInt(end);
            }
            bin.close();
            idx.close();
            FileWriter meta = new FileWriter(fileName + ".meta");
            // Writes the first position that has rows, or the text "null" when there is none.
            meta.write(firstNode + "\n");
            meta.close();
        } catch (Exception ex) {
            // Errors are only printed, and main still reports the files as prepared.
            ex.printStackTrace();
        }
    }

    /** call with java BinFileMultColPreparer <textfile> <columns> */
    public static void main(String[] args) {
        if (args == null || args.length < 2) {
            System.out.println("Please give the text file and its number of columns.");
            System.exit(-1);
        }
        new BinFileMultColPreparer(args[0], Integer.parseInt(args[1]));
        System.out.println("Prepared " + args[0] + ".bin, .idx and .meta");
    }
}
