/*
 * Tests the indexer on a German and an English text. prepare analyses a text; afterwards
 * getFilteredTerms gives the words of one tag, in this case nouns, and getTypes gives all kept
 * words with their frequency and significance.
 */
package te.indexer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class IndexerTest {

  private static List<String> strings(List<Word> words) {
    List<String> ret = new ArrayList<String>();
    for (Word word : words) {
      ret.add(word.getWordStr());
    }
    return ret;
  }

  private static Word find(List<Word> words, String str) {
    // If the string is missing, indexOf gives -1 and get throws, which fails the test.
    return words.get(strings(words).indexOf(str));
  }

  @Test
  public void indexesAGermanText() {
    Indexer indexer = new Indexer();
    indexer.setLanguage(0);
    indexer.prepare("Die Kinder lesen die Zeitung im Garten.\n\nDer Garten ist groß und die Kinder spielen.");
    List<Word> nouns = indexer.getFilteredTerms("N");
    assertEquals(3, nouns.size());
    assertTrue(strings(nouns).containsAll(List.of("Kinder", "Zeitung", "Garten")));
    List<String> types = strings(indexer.getTypes());
    // Only six types remain, so the articles, "im", "ist" and "und" are dropped, and "die" and
    // "Die" are not counted.
    assertEquals(6, types.size());
    assertTrue(types.containsAll(List.of("lesen", "groß", "spielen")));
    Word kinder = find(nouns, "Kinder");
    Word garten = find(nouns, "Garten");
    Word zeitung = find(nouns, "Zeitung");
    assertEquals(2, kinder.getFreq());
    assertEquals(2, garten.getFreq());
    // both twice in the text, but the corpus knows only Garten
    assertTrue(kinder.getSig() > garten.getSig());
    assertTrue(garten.getSig() > zeitung.getSig());
    assertTrue(zeitung.getSig() > 0);
    // Kinder has the highest significance and comes first, so the nouns are ordered by
    // significance.
    assertEquals(kinder, nouns.get(0));
  }

  @Test
  public void indexesAnEnglishText() {
    Indexer indexer = new Indexer();
    indexer.setLanguage(1);
    indexer.prepare("The children play in the garden. The garden is big.");
    // children, unknown to the corpus, weighs more than garden, known and twice in the text
    assertEquals(List.of("children", "garden"), strings(indexer.getFilteredTerms("N")));
    assertEquals(List.of("children", "garden", "big", "play"), strings(indexer.getTypes()));
    assertEquals(2, find(indexer.getTypes(), "garden").getFreq());
    // A new prepare call replaces the previous result, and a text of only a space leaves no types.
    indexer.prepare(" ");
    assertTrue(indexer.getTypes().isEmpty());
  }
}
