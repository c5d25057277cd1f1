package de.galridor.asv.coocc;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Reads a pair of files. The .idx file holds one 4-byte end row per position, and the .bin file
 * holds rows of columns-1 4-byte values laid end to end. Position n covers rows from the end row
 * of n-1 (0 for n=1) up to, but not including, its own end row.
 */
public class BinFileMultColFile implements BinFileMultCol {

    protected byte[] indexFile = null;

    protected int columns = 2;

    /**
     * Kept open for the object's lifetime. Every read method seeks it and then reads sequentially,
     * so its position only means something within one call.
     */
    protected RandomAccessFile dataFileReader = null;

    private MetaData metaData = null;

    /**
     * columns counts the per-row values plus one, so each .bin row holds columns-1 ints. The whole
     * .idx file is loaded into memory here.
     */
    public BinFileMultColFile(String fileName, int columns) {
        // check whether we have more than one column, or an illegal value:
        if (columns < 2) {
            throw new IllegalArgumentException(
                    "A datafile with only one column can be stored more "
                            + "effectively as a simple list...");
        }
        this.columns = columns;

        if (BinFileMultColFile.existsFileDump(fileName)) {
            // load the index file (filename and size):
            indexFile = new byte[(int) new File(fileName + ".idx").length()];
            try {
                RandomAccessFile reader = null;
                if (fileName != null) {
                    reader = new RandomAccessFile(fileName + ".idx", "r");
                    dataFileReader = new RandomAccessFile(fileName + ".bin",
                            "r");
                }
                reader.read(indexFile); // until the end of the file
                reader.close();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else {
            throw new IllegalArgumentException("Prepared binary files for "
                    + fileName + " do not exist.");
        }
        // The .meta file only feeds getFirstNonNullPosition().
        metaData = new MetaData(fileName + ".meta");
    }

    /**
     * True only when both .bin and .idx exist and are non-empty. The .meta file is not checked.
     */
    public static boolean existsFileDump(String fileName) {
        if (new File(fileName + ".bin").exists()
                && new File(fileName + ".bin").length() > 0
                && new File(fileName + ".idx").exists()
                && new File(fileName + ".idx").length() > 0) {
            return true;
        } else {
            return false;
        }
    }

    public List getData(Integer number, int maxItems, int[] minCols,
            int[] maxCols) {
        return getData(number, this.columns, maxItems, minCols, maxCols);
    }

    /**
     * values[j] is checked against minCols[j+1] and maxCols[j+1], so both arrays need length of at
     * least myColumns. Rejected rows are still read, so the scan may run to toPos without finding
     * maxItems matches.
     */
    public List getData(Integer number, int myColumns, int maxItems,
            int[] minCols, int[] maxCols) {
        // only read the data if the requested number points to a valid
        // position in the file.
        if (number * 4 > indexFile.length || number < 1) {
            return new ArrayList();
        }
        List retVec = new ArrayList();
        try {
            // number 3 points to array position 6 (if columns = 3, as array
            // pos starts with 0 for number 1):
            int fromPos = 0;
            if (number > 1) {
                // number 3 points at bytes 8-12
                // number 2 points at bytes 4-8
                // number 1 points at bytes 0-4
                fromPos = Converter.bytesToInt(indexFile, (number - 2) * 4);
            }
            // For example, index {2,5,9} with number 3 gives fromPos 5 and toPos 9, which is rows
            // 5 to 8. With columns 3 each row is 8 bytes, so the seek goes to byte 40.
            int toPos = Converter.bytesToInt(indexFile, (number - 1) * 4);
            // 4 = {size of int in the datafile}:
            dataFileReader.seek(fromPos * 4 * (columns - 1));
            // The capacity is capped by the row count so that maxItems = Integer.MAX_VALUE does
            // not allocate a huge array.
            retVec = new ArrayList(Math.min(maxItems, toPos - fromPos));
            {
                // read from datafile position fromPos to toPos:
                byte[] byteBuf = new byte[4];
                int i = fromPos;
                int realCount = 0;
                Integer[] values = null;
                boolean add;
                Integer curVal = null;
                while (i < toPos && realCount < maxItems) {
                    // read data:
                    values = new Integer[myColumns - 1];
                    add = true;
                    // All columns-1 values are consumed even when myColumns is smaller, with extra
                    // ones skipped, so the next row starts on its boundary. myColumns must be at
                    // least 2, and a value above columns leaves the extra slots null.
                    for (int j = 0; j < columns - 1; j++) {
                        // only create new Integer if we're going to use it
                        if (j < myColumns - 1) {
                            dataFileReader.read(byteBuf);
                            // convert byte array to integer for one data
                            // cell:
                            curVal = new Integer(Converter.bytesToInt(byteBuf));
                            values[j] = curVal;
                            // check whether value is larger/smaller than
                            // allowed:
                            if (curVal < minCols[j + 1]
                                    || curVal > maxCols[j + 1]) {
                                add = false;
                            }
                        } else {
                            dataFileReader.skipBytes(4);
                        }
                    }
                    if (add) {
                        retVec.add(values);
                        realCount++;
                    }
                    i++;
                } // end copying data.
            } // end reading data.
        } catch (Exception ex) {
            ex.printStackTrace();
            throw new RuntimeException(ex);
        } // end catch exceptions.
        if (retVec == null) {
            return new ArrayList();
        }
        return retVec;
    }

    /**
     * Unfiltered read that returns every row in range up to maxItems, each as Integer[myColumns-1]
     * holding the first stored values.
     */
    public List getData(Integer number, int myColumns, int maxItems) {
        if (number * 4 > indexFile.length || number < 1) {
            return new ArrayList();
        }
        List retVec = new ArrayList();
        try {
            int fromPos = 0;
            if (number > 1) {
                fromPos = Converter.bytesToInt(indexFile, (number - 2) * 4);
            }
            int toPos = Converter.bytesToInt(indexFile, (number - 1) * 4);
            dataFileReader.seek(fromPos * 4 * (columns - 1));
            retVec = new ArrayList(Math.min(maxItems, toPos - fromPos));
            {
                // read from datafile position fromPos to toPos:
                byte[] byteBuf = new byte[4];
                int i = fromPos;
                int realCount = 0;
                Integer[] values = null;
                while (i < toPos && realCount < maxItems) {
                    values = new Integer[myColumns - 1];
                    // Unwanted values are skipped rather than left unread, to stay aligned on row
                    // boundaries.
                    for (int j = 0; j < columns - 1; j++) {
                        if (j < myColumns - 1) {
                            dataFileReader.read(byteBuf);
                            values[j] = new Integer(Converter
                                    .bytesToInt(byteBuf));
                        } else {
                            dataFileReader.skipBytes(4);
                        }
                    }
                    retVec.add(values);
                    realCount++;
                    i++;
                }
            } // end reading data.
        } catch (Exception ex) {
            ex.printStackTrace();
            throw new RuntimeException(ex);
        } // end catch exceptions.
        if (retVec == null) {
            return new ArrayList();
        }
        return retVec;
    }

    public List getData(Integer number, int maxItems) {
        return getData(number, this.columns, maxItems);
    }

    /**
     * Integer.MAX_VALUE means the rows are not limited.
     */
    public List getData(Integer wordNr) {
        return getData(wordNr, Integer.MAX_VALUE);
    }

    public Map getDataAsMap(Integer number, int maxItems, int[] minCols,
            int[] maxCols) {
        return getDataAsMap(number, this.columns, maxItems, minCols, maxCols);
    }

    /**
     * The first stored value of a row is the key, checked against minCols[1] and maxCols[1] as in
     * getData. Stored value j (from 1) goes to values[j-1] and is checked against index j+1.
     * myColumns must be at least 2.
     */
    public Map getDataAsMap(Integer number, int myColumns, int maxItems,
            int[] minCols, int[] maxCols) {
        // only read the data if the requested number points to a valid
        // position in the file.
        if (number * 4 > indexFile.length || number < 1) {
            return new HashMap();
        }
        Map retMap = new HashMap();
        try {
            // number 3 points to array position 6 (if columns = 3, as array
            // pos starts with 0 for number 1):
            int fromPos = 0;
            if (number > 1) {
                // number 3 points at bytes 8-12
                // number 2 points at bytes 4-8
                // number 1 points at bytes 0-4
                fromPos = Converter.bytesToInt(indexFile, (number - 2) * 4);
            }
            // The same offsets as getData: rows fromPos up to toPos-1.
            int toPos = Converter.bytesToInt(indexFile, (number - 1) * 4);
            // 4 = {size of int in the datafile}:
            dataFileReader.seek(fromPos * 4 * (columns - 1));
            retMap = new HashMap(Math.min(maxItems, toPos - fromPos));
            {
                // read from datafile position fromPos to toPos:
                byte[] byteBuf = new byte[4];
                int i = fromPos;
                int realCount = 0;
                Integer[] values = null;
                boolean add;
                Integer curVal = null;
                Integer key = null;
                while (i < toPos && realCount < maxItems) {
                    // read data:
                    dataFileReader.read(byteBuf);
                    add = true;
                    // convert byte array to integer for one data cell:
                    key = new Integer(Converter.bytesToInt(byteBuf));
                    if (key < minCols[1] || key > maxCols[1]) {
                        add = false;
                    }
                    values = new Integer[myColumns - 2];
                    for (int j = 1; j < columns - 1; j++) {
                        // only create new Integer if we're going to use it
                        if (j < myColumns - 1) {
                            dataFileReader.read(byteBuf);
                            curVal = new Integer(Converter.bytesToInt(byteBuf));
                            values[j - 1] = curVal;
                            // check whether value is larger/smaller than
                            // allowed:
                            if (curVal < minCols[j + 1]
                                    || curVal > maxCols[j + 1]) {
                                add = false;
                            }
                        } else {
                            dataFileReader.skipBytes(4);
                        }
                    }
                    if (add) {
                        // A duplicate key replaces the earlier entry but still counts toward
                        // maxItems, so the map can hold fewer than maxItems entries.
                        retMap.put(key, values);
                        realCount++;
                    }
                    i++;
                } // end copying data.
            } // end reading data.
        } catch (Exception ex) {
            ex.printStackTrace();
            throw new RuntimeException(ex);
        } // end catch exceptions.
        if (retMap == null) {
            return new HashMap();
        }
        return retMap;
    }

    public Map getDataAsMap(Integer number, int maxItems) {
        return getDataAsMap(number, this.columns, maxItems);
    }

    /**
     * Same layout as the filtered map read without bounds. The key is stored value 0 and values
     * gets myColumns-2 slots.
     */
    public Map getDataAsMap(Integer number, int myColumns, int maxItems) {
        // only read the data if the requested number points to a valid
        // position in the file.
        if (number * 4 > indexFile.length || number < 1) {
            return new HashMap();
        }
        Map retMap = new HashMap();
        try {
            // number 3 points to array position 6 (if columns = 3, as array
            // pos starts with 0 for number 1):
            int fromPos = 0;
            if (number > 1) {
                // number 3 points at bytes 8-12
                // number 2 points at bytes 4-8
                // number 1 points at bytes 0-4
                fromPos = Converter.bytesToInt(indexFile, (number - 2) * 4);
            }
            int toPos = Converter.bytesToInt(indexFile, (number - 1) * 4);
            // 4 = {size of int in the datafile}:
            dataFileReader.seek(fromPos * 4 * (columns - 1));
            retMap = new HashMap(Math.min(maxItems, toPos - fromPos));
            {
                // read from datafile position fromPos to toPos:
                byte[] byteBuf = new byte[4];
                int i = fromPos;
                int realCount = 0;
                Integer[] values = null;
                Integer key = null;
                while (i < toPos && realCount < maxItems) {
                    // read data:
                    dataFileReader.read(byteBuf);
                    // convert byte array to integer for one data cell:
                    key = new Integer(Converter.bytesToInt(byteBuf));
                    values = new Integer[myColumns - 2];
                    for (int j = 1; j < columns - 1; j++) {
                        // only create new Integer if we're going to use it
                        if (j < myColumns - 1) {
                            dataFileReader.read(byteBuf);
                            values[j - 1] = new Integer(Converter
                                    .bytesToInt(byteBuf));
                        } else {
                            dataFileReader.skipBytes(4);
                        }
                    }
                    // A repeated key overwrites the earlier row and is still counted.
                    retMap.put(key, values);
                    realCount++;
                    i++;
                } // end copying data.
            } // end reading data.
        } catch (Exception ex) {
            ex.printStackTrace();
            throw new RuntimeException(ex);
        } // end catch exceptions.
        if (retMap == null) {
            return new HashMap();
        }
        return retMap;
    }

    public Map getDataAsMap(Integer wordNr) {
        return getDataAsMap(wordNr, Integer.MAX_VALUE);
    }

    public Integer getFirstNonNullPosition() {
        return metaData.getFirstNode();
    }

    /**
     * For example, a 40-byte index gives 10, the highest position the read methods accept.
     */
    public Integer getMaxIndexPosition() {
        return new Integer(indexFile.length / 4);
    }

    /**
     * Unlike getData, an out-of-range position or column throws here. A read error throws, as in
     * getData.
     */
    public List getSingleColumn(Integer number, int maxItems, int col) {
        // only read the data if the requested number points to a valid
        // position in the file.
        if (number * 4 > indexFile.length || number < 1) {
            throw new IllegalArgumentException(
                    "Number used to get data was too small or too large: "
                            + number + " against index length of "
                            + (indexFile.length / 4));
        }
        if (col > columns || col <= 0) {
            throw new IllegalArgumentException("Selected column " + col
                    + " can not be retrieved: file has " + columns
                    + " columns.");
        }
        // we start retrieving columns at column 1, not 0
        col--;
        // The two decrements map col 2 to values[0] and col = columns to values[columns-2], the
        // last stored value.
        col--;
        List retVec = new ArrayList();
        try {
            // number 3 points to array position 6 (if columns = 3, as array
            // pos starts with 0 for number 1):
            int fromPos = 0;
            if (number > 1) {
                // number 3 points at bytes 8-12
                // number 2 points at bytes 4-8
                // number 1 points at bytes 0-4
                fromPos = Converter.bytesToInt(indexFile, (number - 2) * 4);
            }
            int toPos = Converter.bytesToInt(indexFile, (number - 1) * 4);
            // 4 = {size of int in the datafile}:
            dataFileReader.seek(fromPos * 4 * (columns - 1));
            retVec = new ArrayList(Math.min(maxItems, toPos - fromPos));
            {
                // read from datafile position fromPos to toPos:
                byte[] byteBuf = new byte[4];
                Integer[] values;
                int i = fromPos;
                int realCount = 0;
                while (i < toPos && realCount < maxItems) {
                    // read data:
                    values = new Integer[columns - 1];
                    // All columns-1 values are read whatever col is, which keeps the reader on row
                    // boundaries.
                    for (int j = 0; j < columns - 1; j++) {
                        dataFileReader.read(byteBuf);
                        // convert byte array to integer for one data cell:
                        values[j] = new Integer(Converter.bytesToInt(byteBuf));
                    }
                    retVec.add(values[col]);
                    realCount++;
                    i++;
                } // end copying data.
            } // end reading data.
        } catch (Exception ex) {
            ex.printStackTrace();
            throw new RuntimeException(ex);
        } // end catch exceptions.
        if (retVec == null) {
            return new ArrayList();
        }
        return retVec;
    }

    public List getSingleColumn(Integer number, int col) {
        return getSingleColumn(number, Integer.MAX_VALUE, col);
    }

    /** unit test, call with java BinFileMultColFile <filename> 2 3 */
    public static void main(String[] args) {
        // The arguments are the base file name, the stored column count and the number of columns
        // to read.
        if (args == null || args.length < 3) {
            System.out
                    .println("Please give file to test as well as how many "
                            + "columns the file had and how many it has to read.");
        } else {
            Integer columns = null;
            Integer myColumns = null;
            try {
                columns = new Integer(args[1]);
                myColumns = new Integer(args[2]);
            } catch (Exception ex) {
                System.out
                        .println("The second and third argument must be a number!");
                ex.printStackTrace();
            }
            BinFileMultCol prep = new BinFileMultColFile(args[0], columns
                    .intValue());
            System.out.print("Testing getData() : ");
            List list;
            // Starting at -1 exercises the range guard, since -1 and 0 return empty lists and
            // print nothing.
            for (int i = -1; i < 10; i++) {
                System.out.print("Testing " + i + " : ");
                list = prep.getData(new Integer(i), myColumns, new Integer(40));
                // print arrays line-wise.
                for (int j = 0; j < list.size(); j++) {
                    // Rows are printed only for myColumns up to 5; wider settings print nothing
                    // per row.
                    if (myColumns < 3) {
                        System.out.print(" " + ((Integer[]) list.get(j))[0]);
                    } else if (myColumns < 4) {
                        System.out.print(" " + ((Integer[]) list.get(j))[0]
                                + ":" + ((Integer[]) list.get(j))[1]);
                    } else if (myColumns < 5) {
                        System.out.print(" " + ((Integer[]) list.get(j))[0]
                                + ":" + ((Integer[]) list.get(j))[1] + ":"
                                + ((Integer[]) list.get(j))[2]);
                    } else if (myColumns < 6) {
                        System.out.print(" " + ((Integer[]) list.get(j))[0]
                                + ":" + ((Integer[]) list.get(j))[1] + ":"
                                + ((Integer[]) list.get(j))[2] + ":"
                                + ((Integer[]) list.get(j))[3]);
                    }
                }
                System.out.println();
            }

            // test getDataAsMap():
            System.out.print("Testing getDataAsMap() : ");
            Map map;
            // With myColumns 3, the map read checks the key against index 1 (at most 10) and
            // values[0] against index 2 (at least 4), leaving index 0 unused. A myColumns above 3
            // would index past these length-3 arrays.
            int[] minCols = new int[3];
            minCols[0] = 0;
            minCols[1] = 0;
            minCols[2] = 4;
            int[] maxCols = new int[3];
            maxCols[0] = Integer.MAX_VALUE;
            maxCols[1] = 10;
            maxCols[2] = Integer.MAX_VALUE;
            for (int i = -1; i < 10; i++) {
                System.out.print("Testing " + i + " : <");
                map = prep.getDataAsMap(new Integer(i), myColumns,
                        new Integer(40), minCols, maxCols);
                // print arrays line-wise.
                for (Iterator it = map.keySet().iterator(); it.hasNext();) {
                    Integer curKey = (Integer) it.next();
                    Integer[] curVals = (Integer[]) map.get(curKey);

                    System.out.print(curKey + ":");
                    for (int j = 0; j < curVals.length; j++) {
                        System.out.print(curVals[j] + " ");
                    }
                }
                System.out.println(">");
            }
        } // end unit test for existing files.
    } // end main
} // end BinFileMultColFile class
