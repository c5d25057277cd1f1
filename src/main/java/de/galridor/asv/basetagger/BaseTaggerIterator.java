/*
 * Streams text line by line, turning each non-blank line into WordBase tokens through a
 * BaseTaggerSeperator, a BaseTaggerTagger and a BaseTaggerReducer, and writes a formatted copy of
 * each line to the output writer. It reads one sentence ahead: the constructor loads the first
 * sentence, and each nextChunk returns the buffered sentence and then loads the next, so hasNext
 * reports whether that read-ahead succeeded. The language code, de or en, picks the tree files
 * under the given tree directory. The writer is closed once the input runs out.
 */
package de.galridor.asv.basetagger;

import java.io.File;
import java.io.IOException;
import java.io.LineNumberReader;
import java.io.Reader;
import java.io.Writer;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.Vector;

public class BaseTaggerIterator implements Iterator {

  private boolean debug = false;
  private WordBase[] nextSentence;
  private Writer outWrite;
  private boolean hasnext;
  Reader dis;
  LineNumberReader lnr;
  private BaseTaggerSeperator seperator;
  private BaseTaggerTagger tagger;
  private BaseTaggerReducer reducer;
  private boolean print_wordstr;
  private boolean print_basestr;
  private boolean print_tag;
  /**
   * Default tree directory, resolved against the working directory; it is public and mutable, so
   * changing it affects later constructors that use the default.
   */
  public static String RESOURCE_PATH = "resources/trees";

  public BaseTaggerIterator(Reader reader, Writer writer, String language, boolean printWord, boolean printTag, boolean printBase) {
    this(reader, writer, language, printWord, printTag, printBase, RESOURCE_PATH);
  }

  public BaseTaggerIterator(Reader dis, Writer outWrite, String language, boolean print_wordstr, boolean print_tag, boolean print_basestr, String treePath) {
    if (debug) {
      System.err.print("BaseTagger: starting BaseTaggerIterator... ");
    }
    // Tree file names are built as treePath, separator, language prefix and name, e.g.
    // "resources/trees" with de gives resources/trees/de-nouns.tree on a slash-separated system.
    if (language.equals("de")) {
      tagger = new BaseTaggerTagger(treePath + File.separator + "de-vv-tag.tree",
          treePath + File.separator + "de-vh-tag.tree");
      reducer = new BaseTaggerReducer(treePath + File.separator + "de-adjectives.tree",
          treePath + File.separator + "de-nouns.tree",
          treePath + File.separator + "de-verbs.tree");
    } else if (language.equals("en")) {
      tagger = new BaseTaggerTagger(treePath + File.separator + "en-vv-tag.tree",
          treePath + File.separator + "en-vh-tag.tree");
      reducer = new BaseTaggerReducer(treePath + File.separator + "en-adjectives.tree",
          treePath + File.separator + "en-nouns.tree",
          treePath + File.separator + "en-verbs.tree");
    } else {
      System.err.println("Language " + language + " not recognized. Possible: de, en");
    }
    seperator = new BaseTaggerSeperator();
    this.outWrite = outWrite;
    this.print_wordstr = print_wordstr;
    this.print_basestr = print_basestr;
    this.print_tag = print_tag;
    this.dis = dis;
    lnr = new LineNumberReader(dis);
    // Because of the read-ahead, the first tagged line has already been written to outWrite when
    // construction returns.
    hasnext = getNext();
    if (debug) {
      System.err.println("BaseTagger: Init done");
    }
  }

  public void remove() {
  }

  /**
   * Reads lines until one has been tagged, writing every line read to the output.
   * 
   * @return false when the input is exhausted or could not be read
   */
  private boolean getNext() {
    WordBase[] bases = null;
    try {
      String line;
      while ((line = lnr.readLine()) != null) {
        if (debug) {
          System.out.println("getnext: treating line " + line);
        }
        String out;
        // Lines starting with " <quelle>" (leading space included, longer than nine characters)
        // are copied unchanged; bases stays null for them, so the loop keeps reading instead of
        // returning.
        if (line.length() > 9 && line.substring(0, 9).equals(" <quelle>")) {
          // source lines are passed through untagged
          out = line;
        } else {
          // replaceAll replaces non-overlapping pairs, so three spaces shrink only to two in one
          // pass; repeating until no pair is left gives single spaces, e.g. "a   b" becomes "a  b"
          // and then "a b".
          while (line.contains("  ")) {
            line = line.replaceAll("  ", " ");
          }
          // Blank or whitespace-only lines are skipped and produce no output line.
          if (line.trim().length() == 0) {
            continue;
          }
          WordBase[] separated = seperator.seperate(line);
          WordBase[] tagged = tagger.tag(separated);
          bases = reducer.reduce(tagged);
          out = "";
          // Each token becomes word@@tag@@base with the disabled parts dropped; the @@ after a
          // part stays even when the parts after it are off, so printing only words gives
          // "word@@".
          if (print_wordstr) {
            out = out + bases[0].getWordStr() + "@@";
          }
          if (print_tag) {
            out = out + bases[0].getPos() + "@@";
          }
          if (print_basestr) {
            out = out + bases[0].getBase();
          }
          for (int i = 1; i < bases.length; i++) {
            // The token's own separator, when present, joins it to the previous token; otherwise a
            // single space does.
            if (bases[i].getSeparator() != null) {
              out = out + bases[i].getSeparator();
            } else {
              out = out + " ";
            }
            if (print_wordstr) {
              out = out + bases[i].getWordStr() + "@@";
            }
            if (print_tag) {
              out = out + bases[i].getPos() + "@@";
            }
            if (print_basestr) {
              out = out + bases[i].getBase();
            }
          }
        }
        outWrite.write(out + "\n");
        if (bases != null) {
          nextSentence = bases;
          return true;
        }
      }
      // End of input: closing the writer flushes the output; after an IOException the writer is
      // left open.
      outWrite.close();
      return false;
    } catch (IOException e) {
      System.err.println("BaseTagger: error in bt.getLine() in method BaseTaggerIterator.getNext()");
      e.printStackTrace();
      return false;
    }
  }

  public boolean hasNext() {
    return hasnext;
  }

  /**
   * Returns the current sentence as a Vector and moves on, as nextChunk does.
   */
  public Object next() throws BaseTaggerRunTimeException {
    // Throws the same NoSuchElementException as nextChunk once the input is exhausted.
    Vector vector = new Vector();
    WordBase[] sentence = nextChunk();
    for (int i = 0; i < sentence.length; i++) {
      vector.add(sentence[i]);
    }
    return vector;
  }

  public WordBase[] nextChunk() throws BaseTaggerRunTimeException {
    if (!hasnext) {
      throw new NoSuchElementException();
    }
    // Take the buffered sentence before getNext overwrites nextSentence.
    WordBase[] sentence = nextSentence;
    hasnext = getNext();
    return sentence;
  }
}
