/*
 * Answers row queries on a prepared data set from two byte arrays that are loaded whole at
 * construction. The .idx array holds one 4-byte int for each position from 1, giving the row where
 * that position's data ends, so a position's rows run from the previous entry up to its own. The
 * .bin array holds columns-1 ints per row. fromRow, toRow and value turn positions and row numbers
 * into byte offsets. Each overload of getData, getDataAsMap and getSingleColumn fills in defaults
 * and calls the full method of its kind.
 */
package de.galridor.asv.coocc;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds the .idx and .bin files of BinFileMultColFile in memory and gives the same rows.
 */
public class BinFileMultColRam implements BinFileMultCol {

    protected byte[] indexFile = null;

    protected byte[] dataFile = null;

    /**
     * The count includes the position column, so each stored row has columns-1 values.
     */
    protected int columns = 2;

    private MetaData metaData = null;

    public BinFileMultColRam(String fileName, int columns) {
        // Rows need at least one value besides the position.
        if (columns < 2) {
            throw new IllegalArgumentException(
                    "A datafile with only one column can be stored more "
                            + "effectively as a simple list...");
        }
        this.columns = columns;
        // The .idx, .bin and .meta files must already exist; they are not prepared here.
        if (!BinFileMultColFile.existsFileDump(fileName)) {
            throw new IllegalArgumentException("Prepared binary files for "
                    + fileName + " do not exist.");
        }
        indexFile = readFile(fileName + ".idx");
        dataFile = readFile(fileName + ".bin");
        metaData = new MetaData(fileName + ".meta");
    }

    /**
     * Reads the whole file into an array of its size. If reading fails, the stack trace is printed
     * and the array is returned anyway, with zeros where nothing was read.
     */
    private static byte[] readFile(String name) {
        byte[] bytes = new byte[(int) new File(name).length()];
        try {
            DataInputStream in = new DataInputStream(new FileInputStream(name));
            in.readFully(bytes);
            in.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return bytes;
    }

    /** value j (from 0) of row i */
    private int value(int row, int j) {
        // Example with columns 3: row 2, value 1 sits at byte (2*2+1)*4 = 20.
        return Converter.bytesToInt(dataFile, (row * (columns - 1) + j) * 4);
    }

    private int fromRow(int number) {
        // Position 1 starts at row 0, and any later position starts where the previous one ended.
        // Example: entries {2, 2, 5} give position 2 no rows (2 up to 2) and position 3 rows 2 to
        // 4.
        return number > 1 ? Converter.bytesToInt(indexFile, (number - 2) * 4) : 0;
    }

    private int toRow(int number) {
        return Converter.bytesToInt(indexFile, (number - 1) * 4);
    }

    private boolean outside(Integer number) {
        // Positions below 1 or beyond the last .idx entry are out of range and yield an empty
        // result.
        return number * 4 > indexFile.length || number < 1;
    }

    public List getData(Integer number, int myColumns, int maxItems,
            int[] minCols, int[] maxCols) {
        List retVec = new ArrayList();
        if (outside(number)) {
            return retVec;
        }
        // maxItems counts only rows that are kept, so rows dropped by the bounds do not use it up.
        for (int i = fromRow(number); i < toRow(number) && retVec.size() < maxItems; i++) {
            // myColumns may differ from the stored count: a smaller value trims the values, a
            // larger one leaves the extra array slots null.
            Integer[] values = new Integer[myColumns - 1];
            boolean add = true;
            for (int j = 0; j < columns - 1 && j < myColumns - 1; j++) {
                values[j] = new Integer(value(i, j));
                // Bounds are indexed by column counted from 1, with the position as column 1, so
                // value j is checked against index j+1. maxCols must be given whenever minCols is.
                if (minCols != null && (values[j] < minCols[j + 1] || values[j] > maxCols[j + 1])) {
                    add = false;
                }
            }
            if (add) {
                retVec.add(values);
            }
        }
        return retVec;
    }

    /**
     * These overloads fill in the stored column count, no row limit (Integer.MAX_VALUE) and no
     * bounds (null).
     */
    public List getData(Integer number, int maxItems, int[] minCols, int[] maxCols) {
        return getData(number, this.columns, maxItems, minCols, maxCols);
    }

    public List getData(Integer number, int myColumns, int maxItems) {
        return getData(number, myColumns, maxItems, null, null);
    }

    public List getData(Integer number, int maxItems) {
        return getData(number, this.columns, maxItems);
    }

    public List getData(Integer number) {
        return getData(number, Integer.MAX_VALUE);
    }

    public Map getDataAsMap(Integer number, int myColumns, int maxItems,
            int[] minCols, int[] maxCols) {
        Map retMap = new HashMap();
        if (outside(number)) {
            return retMap;
        }
        int realCount = 0;
        // The first value of each row becomes the key and is checked against bound index 1; the
        // remaining values fill an array of length myColumns-2.
        for (int i = fromRow(number); i < toRow(number) && realCount < maxItems; i++) {
            Integer key = new Integer(value(i, 0));
            boolean add = minCols == null || (key >= minCols[1] && key <= maxCols[1]);
            Integer[] values = new Integer[myColumns - 2];
            for (int j = 1; j < columns - 1 && j < myColumns - 1; j++) {
                values[j - 1] = new Integer(value(i, j));
                if (minCols != null && (values[j - 1] < minCols[j + 1] || values[j - 1] > maxCols[j + 1])) {
                    add = false;
                }
            }
            if (add) {
                // A repeated key replaces the earlier row but is still counted toward maxItems.
                retMap.put(key, values);
                realCount++;
            }
        }
        return retMap;
    }

    public Map getDataAsMap(Integer number, int maxItems, int[] minCols, int[] maxCols) {
        return getDataAsMap(number, this.columns, maxItems, minCols, maxCols);
    }

    public Map getDataAsMap(Integer number, int myColumns, int maxItems) {
        return getDataAsMap(number, myColumns, maxItems, null, null);
    }

    public Map getDataAsMap(Integer number, int maxItems) {
        return getDataAsMap(number, this.columns, maxItems);
    }

    public Map getDataAsMap(Integer number) {
        return getDataAsMap(number, Integer.MAX_VALUE);
    }

    public List getSingleColumn(Integer number, int maxItems, int col) {
        if (outside(number)) {
            throw new IllegalArgumentException(
                    "Number used to get data was too small or too large: "
                            + number + " against index length of "
                            + (indexFile.length / 4));
        }
        // col counts the position as column 1, so col 2 reads the first stored value; in general
        // col maps to value index col-2.
        if (col > columns || col <= 0) {
            throw new IllegalArgumentException("Selected column " + col
                    + " can not be retrieved: file has " + columns
                    + " columns.");
        }
        List retVec = new ArrayList();
        for (int i = fromRow(number); i < toRow(number) && retVec.size() < maxItems; i++) {
            retVec.add(new Integer(value(i, col - 2)));
        }
        return retVec;
    }

    public List getSingleColumn(Integer number, int col) {
        return getSingleColumn(number, Integer.MAX_VALUE, col);
    }

    public Integer getMaxIndexPosition() {
        // There is one 4-byte entry per position, so this is the last position the index covers.
        return new Integer(indexFile.length / 4);
    }

    public Integer getFirstNonNullPosition() {
        // The value was read from the .meta file at construction.
        return metaData.getFirstNode();
    }
}
