/*
 * Verifies LinePrefixer, which puts a prefix before each line of a text or file. It keeps the line
 * separators and adds nothing after the last line.
 */
package com.weltevia.util;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class LinePrefixerTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void mainPrefixesEachLineOfTheInputFile() throws Exception {
		File in = folder.newFile("in.txt");
		File out = new File(folder.getRoot(), "out.txt");
		String separator = System.getProperty("line.separator");
		Files.write(in.toPath(), ("one" + separator + separator + "three" + separator).getBytes());
		// The arguments are input file, output file and prefix; the empty middle line still gets
		// '> '.
		LinePrefixer.main(new String[] {in.getPath(), out.getPath(), "> "});
		assertEquals("> one" + separator + "> " + separator + "> three" + separator, new String(Files.readAllBytes(out.toPath())));
		// With no prefix argument, a tab is used.
		LinePrefixer.main(new String[] {in.getPath(), out.getPath()});
		assertEquals("\tone" + separator + "\t" + separator + "\tthree" + separator, new String(Files.readAllBytes(out.toPath())));
	}

	@Test
	public void multibyteTextGetsNothingAfterItsLastLine() throws Exception {
		File in = folder.newFile("utf8.txt");
		String separator = System.getProperty("line.separator");
		// Umlauts and ß can take more than one byte each. The result must still hold exactly the
		// two lines, with nothing after the last separator.
		String text = "Straße" + separator + "Grüße" + separator;
		Files.write(in.toPath(), text.getBytes());
		assertEquals("- Straße" + separator + "- Grüße" + separator, LinePrefixer.prefix(in, "- "));
	}

	@Test
	public void lastLineWithoutSeparatorAndEmptyText() {
		// The third argument is the separator. A last line without one is prefixed too, no
		// separator is appended, and empty text stays empty.
		assertEquals("# a\n# b", LinePrefixer.prefix("a\nb", "# ", "\n"));
		assertEquals("", LinePrefixer.prefix("", "# ", "\n"));
	}

	@Test
	public void aPrefixIsTakenLiterally() {
		// Characters that are special in regex replacements, the dollar sign and the backslash,
		// must appear exactly as written.
		assertEquals("$\\ a\n$\\ b", LinePrefixer.prefix("a\nb", "$\\ ", "\n"));
	}
}
