/*
 * Writes a small tab-separated text of three integer columns, turns it into index and data files
 * with BinFileMultColPreparer, and reads them back through BinFileMultColFile and
 * BinFileMultColRam. The first column is the index position, and the rows read for a position hold
 * the remaining columns in file order. The tests cover row lists, maps keyed by the second column,
 * single columns, per-column MIN/MAX bounds and maxItems limits, and refusals. Both readers must
 * agree row for row.
 */
package de.galridor.asv.coocc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class BinFileMultColFileTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private String prefix;

    /**
     * One bound per column, index column included: the second column may be at most 10 and the
     * third must be at least 4.
     */
    private static final int[] MIN = { 0, 0, 4 };
    private static final int[] MAX = { Integer.MAX_VALUE, 10, Integer.MAX_VALUE };

    @Before
    public void prepare() throws Exception {
        prefix = new File(folder.getRoot(), "cooccs").getPath();
        FileWriter writer = new FileWriter(prefix);
        // position 2 has no rows; the rows of 3 come in two parts
        writer.write("3\t8\t6\n1\t5\t12\n1\t7\t3\n3\t9\t2\n\n3\t6\t15\n");
        writer.close();
        // Only the files the preparer writes beside prefix are needed; the object itself is not
        // kept.
        new BinFileMultColPreparer(prefix, 3);
    }

    private static Integer[] row(int a, int b) {
        return new Integer[] { a, b };
    }

    @Test
    public void readsRowsAsListMapAndColumn() {
        BinFileMultCol file = new BinFileMultColFile(prefix, 3);
        assertEquals(Integer.valueOf(3), file.getMaxIndexPosition());
        assertEquals(Integer.valueOf(1), file.getFirstNonNullPosition());

        List rows = file.getData(3);
        assertEquals(3, rows.size());
        assertArrayEquals(row(8, 6), (Integer[]) rows.get(0));
        assertArrayEquals(row(9, 2), (Integer[]) rows.get(1));
        assertArrayEquals(row(6, 15), (Integer[]) rows.get(2));
        assertArrayEquals(row(5, 12), (Integer[]) file.getData(1).get(0));
        assertTrue(file.getData(2).isEmpty());
        // Position 2 lies between rows and has none. 0 lies before the first row and 4 lies after
        // the maximum, and all three give an empty list.
        assertTrue(file.getData(0).isEmpty());
        assertTrue(file.getData(4).isEmpty());

        assertEquals(2, file.getData(3, 2).size());
        assertArrayEquals(new Integer[] { 8 }, (Integer[]) file.getData(3, 2, 10).get(0));
        // the second value must be at least 4, and maxItems counts only the rows kept
        List filtered = file.getData(3, 1, MIN, MAX);
        assertEquals(1, filtered.size());
        assertArrayEquals(row(8, 6), (Integer[]) filtered.get(0));
        // With room for ten, (8,6) and (6,15) pass and (9,2) fails the minimum of 4.
        assertEquals(2, file.getData(3, 10, MIN, MAX).size());

        // For position 1 the map is 5→[12] and 7→[3], keyed by the second column with the rest as
        // the value.
        Map map = file.getDataAsMap(1);
        assertEquals(2, map.size());
        assertArrayEquals(new Integer[] { 3 }, (Integer[]) map.get(7));
        // For position 3, 8→[6] and 6→[15] remain, and 9 is dropped because 2 is below 4.
        Map filteredMap = file.getDataAsMap(3, 10, MIN, MAX);
        assertEquals(2, filteredMap.size());
        assertArrayEquals(new Integer[] { 15 }, (Integer[]) filteredMap.get(6));

        // Column numbers count the index column, so column 3 gives 6, 2, 15, and column 2 limited
        // to two gives 8, 9.
        assertEquals(List.of(6, 2, 15), file.getSingleColumn(3, 3));
        assertEquals(List.of(8, 9), file.getSingleColumn(3, 2, 2));
    }

    @Test
    public void mapBoundsTheKeyByIndexOne() throws Exception {
        String bounded = new File(folder.getRoot(), "bounded").getPath();
        FileWriter writer = new FileWriter(bounded);
        writer.write("1\t5\t12\n1\t7\t3\n1\t15\t12\n");
        writer.close();
        new BinFileMultColPreparer(bounded, 3);
        // Of 5→[12], 7→[3] and 15→[12], only 5 passes: 3 is below 4, and the key 15 is above 10.
        for (BinFileMultCol file : new BinFileMultCol[] { new BinFileMultColFile(bounded, 3), new BinFileMultColRam(bounded, 3) }) {
            assertEquals("5=[12] ", text(new TreeMap(file.getDataAsMap(1, 10, MIN, MAX)).entrySet()));
        }
    }

    @Test(expected = IllegalArgumentException.class)
    public void singleColumnRefusesPositionOutsideIndex() {
        // Unlike getData, which gives an empty list beyond the maximum, a position past 3 is
        // refused here.
        new BinFileMultColFile(prefix, 3).getSingleColumn(4, 2);
    }

    /**
     * The bound arrays cover only two of the three columns, and the read must fail with a
     * RuntimeException.
     */
    @Test(expected = RuntimeException.class)
    public void readErrorIsThrownNotExited() {
        // bounds for only two of the three columns
        new BinFileMultColFile(prefix, 3).getData(3, 10, new int[] { 0, 0 }, new int[] { 10, 10 });
    }

    @Test(expected = IllegalArgumentException.class)
    public void missingFilesAreRefused() {
        // No files were prepared for this prefix.
        new BinFileMultColFile(prefix + "-none", 3);
    }

    @Test
    public void ramGivesTheSameRows() {
        BinFileMultCol file = new BinFileMultColFile(prefix, 3);
        BinFileMultCol ram = new BinFileMultColRam(prefix, 3);
        assertEquals(file.getMaxIndexPosition(), ram.getMaxIndexPosition());
        assertEquals(file.getFirstNonNullPosition(), ram.getFirstNonNullPosition());
        // Covers positions before, inside, between and after the stored rows.
        for (int position = 0; position <= 4; position++) {
            assertEquals(text(file.getData(position)), text(ram.getData(position)));
            assertEquals(text(file.getData(position, 2, 1)), text(ram.getData(position, 2, 1)));
            assertEquals(text(file.getData(position, 2, MIN, MAX)),
                    text(ram.getData(position, 2, MIN, MAX)));
            assertEquals(text(new TreeMap(file.getDataAsMap(position)).entrySet()),
                    text(new TreeMap(ram.getDataAsMap(position)).entrySet()));
            assertEquals(text(new TreeMap(file.getDataAsMap(position, 5, MIN, MAX)).entrySet()),
                    text(new TreeMap(ram.getDataAsMap(position, 5, MIN, MAX)).entrySet()));
        }
        assertEquals(file.getSingleColumn(3, 2, 3), ram.getSingleColumn(3, 2, 3));
    }

    /**
     * Renders rows, or map entries as key=[values], as text. Integer arrays compare by identity,
     * so this is how results from the two readers can be compared for equality.
     */
    private static String text(Iterable rows) {
        StringBuilder text = new StringBuilder();
        for (Object row : rows) {
            if (row instanceof Map.Entry) {
                text.append(((Map.Entry) row).getKey()).append('=');
                row = ((Map.Entry) row).getValue();
            }
            text.append(java.util.Arrays.toString((Integer[]) row)).append(' ');
        }
        return text.toString();
    }
}
