/*
 * Turns a file into plain text by detecting its MIME type and passing the file to one extractor
 * per type: PDFBox for PDF, HTMLParser for HTML, a line reader for plain or unrecognised text, and
 * Apache POI for Word. Each failure is logged and returned as null instead of thrown, and any
 * other type also yields null, so callers must check for null.
 */
package de.elbevia.files2text;

import eu.medsea.util.MimeUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;

import org.apache.log4j.Logger;
import org.apache.poi.hdf.extractor.WordDocument;
import org.htmlparser.parserapplications.StringExtractor;
import org.htmlparser.util.ParserException;
import org.pdfbox.pdfparser.PDFParser;
import org.pdfbox.pdmodel.PDDocument;
import org.pdfbox.util.PDFTextStripper;

public class FileConverterImpl implements FileConverter {

	/**
	 * @see FileConverter#convertFile(File)
	 */
	public String convertFile(File file) {
		// getMimeType is protected, so a subclass can change detection without touching the
		// dispatch below.
		String mimetype = getMimeType(file);
		// easy and fast determine mime type of a file
		if (mimetype == null)
			return null;

		if (mimetype.equals("application/pdf")) {
			// using PDFBox
			PDFParser parser;
			try {
				// parse() closes the stream opened here; the parsed document is closed below.
				parser = new PDFParser(new FileInputStream(file));
				parser.parse();
				PDDocument doc = parser.getPDDocument();
				// The inner try closes the parsed document whether extraction succeeds or throws;
				// an IOException from either step reaches the outer catch.
				try {
					PDFTextStripper stripper = new PDFTextStripper();
					return stripper.getText(doc);
				} finally {
					doc.close();
				}
			} catch (IOException e) {
				logger.error("error while converting pdf2tex", e);
				return null;
			}
		} else if (mimetype.equals("text/html")) {
			// using HTMLParser
			StringExtractor ex = new StringExtractor(file.getAbsolutePath());
			try {
				return ex.extractStrings(false);
			} catch (ParserException e) {
				logger.error("error while extracting html2text", e);
				return null;
			}
		} else if (mimetype.equals("text/plain")
				|| mimetype.equals("application/x-unknown-mime-type")) {
			// trivial
			StringBuffer content = new StringBuffer();
			// readLine drops each line ending and the platform separator is appended instead, so
			// "a\r\nb" becomes "a", separator, "b", separator; a non-empty file therefore always
			// ends with a separator, and an empty file gives "". FileReader decodes with the
			// platform default charset.
			try (BufferedReader r = new BufferedReader(new FileReader(file))) {
				String l = null;
				while ((l = r.readLine()) != null) {
					content.append(l);
					content.append(System.getProperty("line.separator"));
				}
				return content.toString();
			} catch (FileNotFoundException e) {
				logger.error("filenotfounderror while converting pdf2text", e);
				return null;
			} catch (IOException e) {
				logger.error("ioexception while reading pdf file for pdf2text",
						e);
				return null;
			}
		} else if (mimetype.equals("application/msword")) {
			// using Apache POI
			FileInputStream fis;
			// The stream is opened in its own try so a missing file can be reported before any
			// WordDocument is built.
			try {
				fis = new FileInputStream(file);
			} catch (FileNotFoundException e) {
				logger.error("Problem with opening file: "
						+ file.getAbsolutePath());
				return null;
			}
			WordDocument wd;
			try {
				wd = new WordDocument(fis);
			} catch (IOException e) {
				logger.error("couldn't create worddocument", e);
				return null;
			} finally {
				// the document has read the whole stream
				try {
					fis.close();
				} catch (IOException e) {
					logger.error("couldn't close file: " + file.getAbsolutePath(), e);
				}
			}
			// Closing a StringWriter leaves its buffer intact, so toString below still returns
			// everything written.
			StringWriter docTextWriter = new StringWriter();
			try {
				wd.writeAllText(new PrintWriter(docTextWriter));
			} catch (IOException e) {
				logger.error(
						"couldn't initialize print writer from worddocument", e);
			}
			try {
				docTextWriter.close();
			} catch (IOException e) {
				logger.error("couldn't close stringwriter", e);
				return null;
			}
			return docTextWriter.toString();
		}
		return null;
	}

	/**
	 * Opens the given file and tries to determine the mimetype.
	 * 
	 * @return returns the detected mimetype, or null.
	 */
	protected String getMimeType(File file) {
		
		return MimeUtil.getMimeType(file, true);
	}

	/**
	 * Keyed on the runtime class, so a subclass logs under its own name.
	 */
	protected Logger logger = Logger.getLogger(this.getClass());

	public static void main(String args[]) {
		FileConverter f = new FileConverterImpl();
		String s = f.convertFile(new File("/home/testuser/dokumente/test.doc"));
		System.out.println(s);
	}

}
