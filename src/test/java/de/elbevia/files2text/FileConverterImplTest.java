/*
 * Feeds FileConverterImpl several files and checks the text it extracts: plain text, HTML, a PDF
 * built with PDFBox, a Word 97 resource, and a .doc that holds plain text. Several tests then list
 * this process's open descriptors under /proc/self/fd to check that the converter released what it
 * opened. That check needs a Linux-like system with that directory.
 */
package de.elbevia.files2text;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.pdfbox.pdmodel.PDDocument;
import org.pdfbox.pdmodel.PDPage;
import org.pdfbox.pdmodel.edit.PDPageContentStream;
import org.pdfbox.pdmodel.font.PDType1Font;

public class FileConverterImplTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	FileConverter converter = new FileConverterImpl();

	File write(String name, String content) throws Exception {
		File file = tmp.newFile(name);
		Files.write(file.toPath(), content.getBytes("UTF-8"));
		return file;
	}

	/** fails while this process holds a file open whose path contains the given part */
	static void assertNoneOpen(String part) throws Exception {
		// Each entry under /proc/self/fd is a link to an open file, and getCanonicalPath resolves
		// it to that file's real path, which also serves as the failure message.
		for (File fd : new File("/proc/self/fd").listFiles())
			assertFalse(fd.getCanonicalPath(), fd.getCanonicalPath().contains(part));
	}

	@Test
	public void plainText() throws Exception {
		File file = write("garten.txt", "Der Garten hat Rosen.\n");
		assertTrue(converter.convertFile(file).contains("Garten hat Rosen"));
		// The file's canonical path is compared, so it matches the resolved descriptor links even
		// if the temporary folder is reached through a link.
		assertNoneOpen(file.getCanonicalPath());
	}

	@Test
	public void htmlLosesItsTags() throws Exception {
		String text = converter.convertFile(write("garten.html",
				"<html><head><title>Garten</title></head><body><p>Der <b>Garten</b> hat Rosen.</p></body></html>"));
		// The extracted text is the failure message, so a failure shows what came out; it must
		// keep the word Rosen and lose the bold tag.
		assertTrue(text, text.contains("Rosen") && !text.contains("<b>"));
	}

	@Test
	public void pdf() throws Exception {
		File file = new File(tmp.getRoot(), "garten.pdf");
		PDDocument doc = new PDDocument();
		PDPage page = new PDPage();
		doc.addPage(page);
		PDPageContentStream content = new PDPageContentStream(doc, page);
		content.beginText();
		content.setFont(PDType1Font.HELVETICA, 12);
		// PDF coordinates start at the bottom left, so the line sits 100 units from the left edge
		// and 700 up, inside the default page.
		content.moveTextPositionByAmount(100, 700);
		content.drawString("Der Garten hat Rosen.");
		content.endText();
		content.close();
		doc.save(file.getPath());
		doc.close();
		assertTrue(converter.convertFile(file).contains("Garten hat Rosen"));
		// the parsed document keeps a scratch file until it is closed
		assertNoneOpen(new File(System.getProperty("java.io.tmpdir"), "pdfbox").getCanonicalPath());
	}

	/** garten.doc: "Der Garten hat Rosen und Tulpen." saved as Word 97 */
	@Test
	public void wordDocument() throws Exception {
		File file = new File(tmp.getRoot(), "garten.doc");
		// The resource is copied to a real file in the temporary folder because the converter
		// takes a File.
		Files.copy(getClass().getResourceAsStream("garten.doc"), file.toPath());
		assertTrue(converter.convertFile(file).contains("Der Garten"));
	}

	@Test
	public void aDocThatIsNotWordIsClosedAgain() throws Exception {
		File file = write("notiz.doc", "Der Garten hat Rosen.\n");
		// A .doc holding plain text yields null instead of text, and its descriptor must still be
		// released afterwards.
		assertNull(converter.convertFile(file));
		assertNoneOpen(file.getCanonicalPath());
	}
}
