/*
 * Verifies FortuneTeller, which reads fortunes from files where a line of a single '%' ends each
 * fortune, and its conversion of a fortune to HTML.
 */
package com.weltevia.util;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FortuneTellerTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Writes the text to a new file in the temporary folder with the platform charset, and returns
     * its path for the constructor.
     */
    private String file(String name, String text) throws Exception {
        File file = folder.newFile(name);
        Files.write(file.toPath(), text.getBytes());
        return file.getPath();
    }

    @Test
    public void eachRandomFortuneIsOneWholeFortune() throws Exception {
        // 200 draws from three fortunes should reach each one, and the resulting set shows that no
        // draw spans a separator or cuts a fortune short.
        FortuneTeller teller = new FortuneTeller(new String[] {file("fortunes", "one\n%\ntwo two\n%\nthree\n%\n")});
        Set seen = new HashSet();
        for (int i = 0; i < 200; ++i) seen.add(teller.getRandomFortune().trim());
        assertEquals(new HashSet(Arrays.asList(new String[] {"one", "two two", "three"})), seen);
    }

    @Test
    public void aLineEndingInAPercentSignDoesNotEndTheFortune() throws Exception {
        // '100%' ends a line but is not a separator, so both lines form a single fortune.
        FortuneTeller teller = new FortuneTeller(new String[] {file("percent", "up by 100%\nin a year\n%\n")});
        for (int i = 0; i < 50; ++i) assertEquals("up by 100%\nin a year", teller.getRandomFortune().trim());
    }

    @Test
    public void theLastCharacterOfTheFileIsRead() throws Exception {
        // A file with no trailing newline or '%' must still yield its final character.
        FortuneTeller teller = new FortuneTeller(new String[] {file("hello", "Hello")});
        for (int i = 0; i < 20; ++i) assertEquals("Hello", teller.getRandomFortune());
    }

    /**
     * The timeout makes the test fail, instead of hang, if reading an empty file never finishes.
     */
    @Test(timeout = 5000)
    public void anEmptyFileGivesAnEmptyFortune() throws Exception {
        assertEquals("", new FortuneTeller(new String[] {file("empty", "")}).getRandomFortune());
    }

    @Test
    public void toHtmlMarksLineEndsTabsAndRepeatedSpaces() {
        // Leading and trailing newlines are dropped, an inner newline becomes <br> plus newline, a
        // tab becomes four &nbsp;, and the second of two spaces becomes &nbsp;.
        assertEquals("<html>a<br>\n&nbsp;&nbsp;&nbsp;&nbsp;b &nbsp;c</html>", FortuneTeller.toHtml("\na\n\tb  c\n"));
    }
}
