package com.weltevia.util;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.regex.Pattern;

import org.apache.log4j.ConsoleAppender;
import org.apache.log4j.Logger;
import org.apache.log4j.SimpleLayout;

/**
 * A read-only random access to text files that act as collections of fortunes.
 * <p>Fortunes are separated from each other by lines conforming to {@link #getDelimiter()}, which is {@link
 * #DEFAULT_DELIMITER} unless another one is given.
 * <p>Whenever {@link #getRandomFortune(String)} is called:
 * <ol>
 * <li>a random file location is picked; then,
 * <li>the file is read backward from that location until the text read so far holds a delimiter followed by more
 * text, or the beginning of the file is reached; then,
 * <li>the file is read forward from the random location until the text holds some text followed by a delimiter, or
 * the end of the file is reached; then,
 * <li>every delimiter is removed from the text, and the result is returned to the caller.
 * </ol>
 * @see #getRandomFortune()
 * @see #getRandomFortune(String)
 * @see #toHtml(String)
 */
public class FortuneTeller {
    /**Logging class.*/
    private static final Logger LOG = Logger.getLogger(FortuneTeller.class);
    /**Default absolute paths to fortune files that can be used by this class.*/
    public static final String[] DEFAULT_FILES = {
            "c:\\cygwin\\usr\\share\\fortune\\fortunes", "c:\\cygwin\\usr\\share\\fortune\\fortunes2"
    };
    /**Cookie separator pattern.*/
    public static final Pattern DEFAULT_DELIMITER = Pattern.compile("^%$",
                                                                    Pattern.MULTILINE | Pattern.DOTALL);
    /**End-of-line regular pattern.*/
    private static final Pattern LINE_END = Pattern.compile("$", Pattern.MULTILINE | Pattern.DOTALL);
    /**A list of absolute paths to files from which a random fortune can be generated.*/
    private String[] files = DEFAULT_FILES;
    /**Cookie separator pattern.*/
    private final Pattern delimiter;
    /**@return a {@link Pattern} that accepts {@link #getDelimiter()} followed by more text.*/
    private Pattern afterDelimiterPattern() {
        return this.afterDelimiter;
    }
    /**A {@link Pattern} that accepts {@link #getDelimiter()} followed by more text.*/
    private final Pattern afterDelimiter;
    /**@return a {@link Pattern} that accepts some text followed by {@link #getDelimiter()}.*/
    private Pattern beforeDelimiterPattern() {
        return this.beforeDelimiter;
    }
    /**A {@link Pattern} that accepts some text followed by {@link #getDelimiter()}.*/
    private final Pattern beforeDelimiter;
    /**@return a list of absolute paths to files from which a random fortune can be generated.*/
    public final String[] getFiles() {
        return files;
    }
    /**@param files a list of absolute paths to files from which a random fortune can be generated.*/
    public final void setFiles(String[] files) {
        this.files = files;
    }
    /**@return cookie separator pattern.*/
    public final Pattern getDelimiter() {
        return delimiter;
    }
    public FortuneTeller() {
        this(DEFAULT_FILES);
    }
    public FortuneTeller(String[] files) {
        this(files, DEFAULT_DELIMITER);
    }
    public FortuneTeller(Pattern pattern) {
        // A null pattern falls back to the default delimiter, while the two-argument constructor
        // takes null as given and fails when it reads the pattern's source.
        this(DEFAULT_FILES, pattern == null ? DEFAULT_DELIMITER : pattern);
    }
    public FortuneTeller(String[] files, Pattern delimiter) {
        setFiles(files);
        this.delimiter = delimiter;
        // Both derived patterns are built once here from the delimiter's source text, so a
        // delimiter that uses anchors such as "^" and "$" keeps working only because MULTILINE is
        // set again on the combined pattern.
        this.beforeDelimiter = Pattern.compile(".+" + getDelimiter().pattern(),
                                               Pattern.MULTILINE | Pattern.DOTALL);
        this.afterDelimiter = Pattern.compile(getDelimiter().pattern() + ".+",
                                              Pattern.MULTILINE | Pattern.DOTALL);
    }
    private String randomFile() {
        // Math.random() is below 1, so with three files the index is 0, 1 or 2 and never the
        // length; an empty array still throws an index exception.
        return getFiles()[(int) (Math.random() * getFiles().length)];
    }
    public final String getRandomFortune() throws IOException {
        return getRandomFortune(randomFile());
    }
    /**Returns a random fortune cookie message contained in a file at {@code filePath}.
     * @param filePath absolute path to a file from which a random fortune can be generated.
     * @return a random fortune cookie message contained in a file at {@code filePath}.
     * @throws IOException if there is an error while reading the file at {@code filePath}.*/
    public final String getRandomFortune(String filePath) throws IOException {
        final RandomAccessFile file = new RandomAccessFile(filePath, "r");
        try {
            final long length = file.length();
            // Picks an offset in [0, length); for an empty file this is 0, so neither reading loop
            // adds a character.
            final long start = (long) (Math.random() * length);
            if (LOG.isDebugEnabled()) LOG.debug("File: " + file + "' location: " + start);
            // read the file backwards until a delimiter followed by text has been read
            StringBuffer fortune = new StringBuffer();
            // Each step prepends one byte as a char, so only single-byte text reads back
            // correctly; the loop stops at the start of the file or once a delimiter with text
            // after it is in the buffer. The delimiter is looked for from index 1, so the
            // character before it has been read and an anchor such as "^" is not met at the start
            // of the buffer; that character is dropped again below.
            for (long i = start - 1;
                 i >= 0 && (fortune.length() == 0 || !afterDelimiterPattern().matcher(fortune).find(1));
                 --i) {
                file.seek(i);
                fortune.insert(0, (char) file.read());
            }
            if (fortune.length() > 0 && afterDelimiterPattern().matcher(fortune).find(1)) fortune.deleteCharAt(0);
            // After the backward loop the pointer sits one past the last byte read, so one is
            // subtracted to report where reading started.
            if (LOG.isDebugEnabled()) LOG.debug("Fortune starts at " + (file.getFilePointer() - 1));
            // read forward from the random location until text followed by a delimiter has been read
            file.seek(start);
            // Stops at the end of the file at the latest, so the final character is appended too.
            while (file.getFilePointer() < length && !beforeDelimiterPattern().matcher(fortune).find())
                fortune.append((char) file.read());
            if (LOG.isDebugEnabled()) LOG.debug("Fortune ends at " + file.getFilePointer());
            // Every delimiter match is removed, including any part of a neighbouring fortune that
            // the backward loop picked up before the delimiter.
            return getDelimiter().matcher(fortune).replaceAll("");
        } finally {
            file.close();
        }
    }
    /**Converts a fortune into HTML code.
     * <p>Line ends are marked with {@code <br>}, every tab becomes four {@code &nbsp;}s, and every space that follows
     * a space or a tab becomes a {@code &nbsp;}.
     * @param fortune raw output from {@link #getRandomFortune()} to be converted into HTML code.
     * @return an HTML view of {@code fortune}.
     */
    public static final String toHtml(String fortune) {
        // Trimming first keeps leading and trailing blank lines out of the "<br>" output; "$" in
        // MULTILINE mode matches before each line end, so the line terminators stay after each
        // "<br>".
        fortune = LINE_END.matcher(fortune.trim()).replaceAll("<br>");
        // drop the <br> that "$" adds at the very end of the input
        if (fortune.endsWith("<br>")) fortune = fortune.substring(0, fortune.length() - "<br>".length());
        StringBuffer converted = new StringBuffer(fortune);
        // Any non-blank start value works here; it only has to keep a leading space from being
        // taken as a repeated one.
        char lastChar = 'x';
        for (int i = 0; i < converted.length(); ++i) {
            if (converted.charAt(i) != '\t') {
                if (!( converted.charAt(i) == ' ' && (lastChar == ' ' || lastChar == '\t') ))
                    lastChar = converted.charAt(i);
                else {
                    converted.deleteCharAt(i);
                    converted.insert(i, "&nbsp;");
                    // Moves past the inserted entity, less one because the loop increments i
                    // again.
                    i+= "&nbsp;".length() - 1;
                    lastChar = ' ';
                }
            }
            else {
                converted.deleteCharAt(i);
                for (int tab = 0; tab < 4; ++tab) {
                    converted.insert(i, "&nbsp;");
                    i+= "&nbsp;".length();
                }
                // The tab loop leaves i just past the four entities, so it steps back once before
                // the loop's own increment.
                --i;
                lastChar = '\t';
            }
        }
        return "<html>" + converted + "</html>";
    }
    /**@param arguments paths to the files from which fortunes are read; {@link #DEFAULT_FILES} if none.*/
    public final static void main(String[] arguments) {
        // The console appender makes the debug and error output of this class visible when run by
        // itself.
        Logger.getRootLogger().addAppender(new ConsoleAppender(new SimpleLayout(), ConsoleAppender.SYSTEM_OUT));
        if (arguments.length == 0) arguments = DEFAULT_FILES;
        try {
            System.out.println(new FortuneTeller(arguments).getRandomFortune());
            // A second instance picks a new random fortune, so the HTML line is not the same
            // fortune as the plain line above it.
            System.out.println(toHtml(new FortuneTeller(arguments).getRandomFortune()));
        } catch (IOException exception) {
            LOG.error("Failed to get fortune", exception);
        }
    }
}
