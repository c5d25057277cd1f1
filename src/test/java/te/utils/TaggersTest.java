/*
 * Runs each tagger front end on one German sentence of seven tokens and checks the words it
 * yields: TNTInterface and TNTThreadedRuntime drive the TnT program, BaseTaggerConvertIterator the
 * base tagger, QTagIterator QTag, and NoTagger no tagger at all. Tests that convert tags first
 * register a tag map for the tagger's name ("TNT", "BT", "QT") with the POSTagConverterManager
 * singleton, so the tags they expect are the converted ones. One test checks that TNTRuntime keeps
 * feeding a child process that fills its stderr before it reads its input.
 */
package te.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.junit.Test;

import de.galridor.asv.basetagger.BaseTaggerIterator;
import de.galridor.asv.basetagger.WordBase;
import nortavik.LineSegmenter;
import te.indexer.Word;

public class TaggersTest {

  /**
   * Seven tokens: six words and the full stop, which the taggers give as a word of its own.
   */
  private static final String SENTENCE = "Die Kinder lesen heute die Zeitung.";

  /**
   * Drains a tagger's raw Iterator, casting each element to Word; an element of another type fails
   * the test with ClassCastException.
   */
  private static List<Word> words(Iterator tagged) {
    List<Word> words = new ArrayList<Word>();
    while (tagged.hasNext()) {
      words.add((Word) tagged.next());
    }
    return words;
  }

  /** the nouns and only they carry a tag beginning with N, and the full stop is the last word */
  private static void assertNouns(List<Word> words) {
    assertEquals(".", words.get(words.size() - 1).getWordStr());
    for (Word word : words) {
      boolean noun = word.getWordStr().equals("Kinder") || word.getWordStr().equals("Zeitung");
      assertEquals(word.toString(), noun, word.getPos().startsWith("N"));
    }
  }

  @Test
  public void tntTagsThroughItsProcess() throws Exception {
    POSTagConverterManager.getInstance().setTagfileForTagger("TNT", Parameters.getTagmapfile(0, 0));
    List<Word> words = words(new TNTInterface(SENTENCE, 0).getIter());
    assertEquals(7, words.size());
    assertNouns(words);
    // Index 2 is "lesen".
    assertEquals("VVINF", words.get(2).getPos());
  }

  @Test
  public void tntTakesAModelInAFolderWithASpace() throws Exception {
    POSTagConverterManager.getInstance().setTagfileForTagger("TNT", Parameters.getTagmapfile(0, 0));
    // The directory name holds a space, so the model path must reach the tagger as one argument.
    File models = Files.createTempDirectory("tnt models").toFile();
    File lexicon = new File(models, "negra.lex");
    models.deleteOnExit();
    lexicon.deleteOnExit();
    // The model is given without extension, as "<dir>/negra", and only negra.lex is copied beside
    // it.
    Files.copy(new File("resources/tnt/models/negra.lex").toPath(), lexicon.toPath());
    TNTThreadedRuntime tnt = new TNTThreadedRuntime("resources/tnt/tnt", new File(models, "negra").getPath(), new LineSegmenter(SENTENCE));
    assertNouns(words(tnt.getTNTIterator()));
  }

  @Test(timeout = 10000)
  public void tntRuntimeFeedsATaggerThatWritesMuchToStderr() throws Exception {
    // a tagger that writes more to stderr than its pipe holds before it reads its input
    File tagger = File.createTempFile("tagger", ".sh");
    tagger.deleteOnExit();
    // The script writes 100000 bytes to stderr before cat echoes its input back, so if the runtime
    // does not drain stderr while it writes input, both sides block and the 10-second timeout
    // fails the test.
    Files.write(tagger.toPath(), "#!/bin/sh\nhead -c 100000 /dev/zero >&2\ncat\n".getBytes());
    tagger.setExecutable(true);
    PrintStream err = System.err;
    // System.err is swapped for a sink while the runtime runs and restored in finally, even when
    // an assertion fails.
    System.setErr(new PrintStream(OutputStream.nullOutputStream()));
    try {
      TNTRuntime tnt = new TNTRuntime(tagger.getPath(), "model", new LineSegmenter((SENTENCE + "\n").repeat(5000)));
      tnt.start();
      int lines = 0;
      while (tnt.getLine() != null) {
        lines++;
      }
      tnt.join();
      // getLine returns null once the output is exhausted; 8 lines are expected per sentence, one
      // more than its 7 tokens.
      assertEquals(5000 * 8, lines);
    } finally {
      System.setErr(err);
    }
  }

  @Test
  public void baseTaggerTagsAndConverts() throws Exception {
    POSTagConverterManager.getInstance().setTagfileForTagger("BT", Parameters.getTagmapfile(1, 1));
    List<Word> english = words(new BaseTaggerConvertIterator("The children read newspapers.", 1));
    // The full stop is a word of its own here too, with the tag "$.".
    assertEquals("[ART, NN, VVINF, NN, $.]", tags(english));
    POSTagConverterManager.getInstance().setTagfileForTagger("BT", Parameters.getTagmapfile(1, 0));
    List<Word> words = words(new BaseTaggerConvertIterator(SENTENCE + "\nEr spielt.", 0));
    // The two lines give 7 + 3 words (Er, spielt and the full stop), so only the first seven, the
    // German sentence, are checked for nouns.
    assertEquals(10, words.size());
    assertNouns(words.subList(0, 7));
  }

  @Test
  public void baseTaggerIteratorNextMovesOn() throws Exception {
    BaseTaggerIterator iter = new BaseTaggerIterator(new StringReader("Er spielt.\nSie liest.\n"), new StringWriter(), "de", true, true, true);
    // Each next call returns one input line's list of WordBase; the second call must give the
    // second line rather than the first again, and two lines allow exactly two calls.
    assertEquals("Er", ((WordBase) ((List) iter.next()).get(0)).getWordStr());
    assertEquals("Sie", ((WordBase) ((List) iter.next()).get(0)).getWordStr());
    assertFalse(iter.hasNext());
  }

  @Test
  public void qtagKeepsTheLastWord() throws Exception {
    POSTagConverterManager.getInstance().setTagfileForTagger("QT", Parameters.getTagmapfile(2, 0));
    Parameters parameters = new Parameters(true);
    parameters.setLanguage(0);
    List<Word> words = words(new QTagIterator(SENTENCE, parameters));
    // All seven tokens must come back, so the last one, the full stop, is not lost.
    assertEquals(7, words.size());
    assertNouns(words);
  }

  @Test
  public void noTaggerMakesEveryWordANoun() throws Exception {
    List<Word> words = words(new NoTagger(SENTENCE, new Parameters(true)));
    assertEquals(7, words.size());
    // Every tag must be exactly "N"; the pattern also rejects an empty list, since it needs at
    // least one N.
    assertTrue(tags(words).matches("\\[N(, N)*\\]"));
  }

  /**
   * Joins the tags in order as List.toString does, for example "[ART, NN]", so a test can compare
   * a whole tag sequence as one string.
   */
  private static String tags(List<Word> words) {
    List<String> tags = new ArrayList<String>();
    for (Word word : words) {
      tags.add(word.getPos());
    }
    return tags.toString();
  }
}
