/*
 * Tests that the segmenter splits text line by line into one token per line. Punctuation becomes
 * tokens of its own, and readLine gives null once the text is used up.
 */
package nortavik;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class LineSegmenterTest {

    @Test
    public void splitsPunctuationOffTheWords() throws Exception {
        LineSegmenter segmenter = new LineSegmenter(
                "Das Haus (am See) ist alt, nicht wahr? Ja.\nZweite Zeile.");
        // Brackets and the comma get their own lines. After "?" and "." an empty line follows, so
        // each sentence ends with a blank line, including the last one in the input line.
        assertEquals("Das\nHaus\n(\nam\nSee\n)\nist\nalt\n,\nnicht\nwahr\n?\n\nJa\n.\n\n",
                segmenter.readLine());
        assertEquals("Zweite\nZeile\n.\n\n", segmenter.readLine());
        assertEquals(null, segmenter.readLine());
    }
}
