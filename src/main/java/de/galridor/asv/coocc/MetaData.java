package de.galridor.asv.coocc;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

/**
 * The .meta file beside a .bin/.idx pair: one line holding the first position of the index that
 * has data. A missing file gives no first node.
 */
public class MetaData {

    private Integer firstNode = null;

    public MetaData(String metaFile) {
        if (new File(metaFile).exists()) {
            try {
                BufferedReader reader = new BufferedReader(new FileReader(metaFile));
                // Only the first line counts. An empty file or a line that is not a number is
                // printed and leaves firstNode null.
                firstNode = new Integer(reader.readLine().trim());
                reader.close();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    public Integer getFirstNode() {
        return firstNode;
    }
}
