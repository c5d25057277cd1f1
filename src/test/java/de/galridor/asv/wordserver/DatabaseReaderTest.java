/*
 * Fills the wortliste table with three rows whose numbers lie at or near the int limits, then
 * reads them through DatabaseReader in both directions. It also runs with ANSI_QUOTES set, so the
 * reader must work on a server that quotes names with double quotes. Rows are removed both before
 * and after each test.
 */
package de.galridor.asv.wordserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import de.galridor.asv.util.DBConnection;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Needs the MariaDB that .ci/run starts: database wordserver, user wordserver, table wortliste. */
public class DatabaseReaderTest {

    private static final String URL = "jdbc:mysql://127.0.0.1:3306/wordserver";

    /**
     * Both ends of the int range, plus one value just below the maximum, so the min and max
     * queries are tested at the limits.
     */
    private static final int[] NUMBERS = { Integer.MIN_VALUE, 2147483646, Integer.MAX_VALUE };

    /**
     * Straße has a non-ASCII letter and is stored as UTF-8 bytes, so lookup must match those
     * bytes.
     */
    private static final String[] WORDS = { "Anfang", "Straße", "Ende" };

    private void sql(String statement, int i) throws Exception {
        Connection connection = DriverManager.getConnection(URL, "wordserver", "wordserver");
        PreparedStatement insert = connection.prepareStatement(statement);
        insert.setInt(1, NUMBERS[i]);
        // Only the insert has a second parameter for the word's bytes.
        if (statement.startsWith("insert")) {
            insert.setBytes(2, WORDS[i].getBytes("UTF-8"));
        }
        insert.executeUpdate();
        connection.close();
    }

    @Before
    public void insertRows() throws Exception {
        // Clears rows with these numbers that an earlier run may have left, before inserting.
        removeRows();
        for (int i = 0; i < NUMBERS.length; i++) {
            sql("insert into wortliste (wort_nr, wort_bin) values (?, ?)", i);
        }
    }

    @After
    public void removeRows() throws Exception {
        for (int i = 0; i < NUMBERS.length; i++) {
            sql("delete from wortliste where wort_nr = ?", i);
        }
    }

    @Test
    public void readsNumbersAndWords() {
        WordServer reader = new DatabaseReader(new DBConnection(URL, "wordserver", "wordserver"));
        assertEquals(Integer.valueOf(Integer.MAX_VALUE), reader.getMaxWordNumber());
        assertEquals(Integer.valueOf(Integer.MIN_VALUE), reader.getMinWordNumber());
        assertEquals(Integer.valueOf(2147483646), reader.getNumberForWord("Straße"));
        assertEquals("Ende", reader.getWordForNumber(Integer.MAX_VALUE));
        assertNull(reader.getNumberForWord("Nirgendwo"));
        assertNull(reader.getWordForNumber(-5));
    }

    @Test
    public void findsTheWordOnAServerThatQuotesNamesWithDoubleQuotes() {
        // sessionVariables sets sql_mode to ANSI_QUOTES, under which double quotes mark names
        // instead of strings.
        WordServer reader = new DatabaseReader(new DBConnection(URL + "?sessionVariables=sql_mode=ANSI_QUOTES", "wordserver", "wordserver"));
        assertEquals(Integer.valueOf(2147483646), reader.getNumberForWord("Straße"));
    }
}
