/*
 * Tests the language lookups shared by the indexer. These are Porter stemming, German compound
 * splitting, category lookup, stop-word lists per language, and corpus frequencies. The lookups
 * are obtained through getInstance, and the tests use 0 for German data and 1 for English data.
 */
package te.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;
import java.util.Set;

import org.junit.Test;

import te.indexer.Word;

public class LookupsTest {

  @Test
  public void porterStems() {
    // Stemming cuts off the suffixes, so "newspapers" becomes "newspap" and "running" becomes
    // "run".
    assertEquals("newspap", new Porter().stem("newspapers"));
    assertEquals("run", new Porter().stem("running"));
  }

  @Test
  public void dekompostSplitsCompounds() {
    Dekompost dekompost = Dekompost.getInstance();
    // Splitting drops the linking "s" (Zeitungs), gives Schul its full form Schule and finds three
    // parts in Kindergartenlied. A word that cannot be split comes back as a one-element list.
    assertEquals(Arrays.asList("Zeitung", "artikel"), dekompost.dekompost("Zeitungsartikel"));
    assertEquals(Arrays.asList("Schule", "buch"), dekompost.dekompost("Schulbuch"));
    assertEquals(Arrays.asList("Kinder", "garten", "lied"), dekompost.dekompost("Kindergartenlied"));
    assertEquals(Arrays.asList("Garten"), dekompost.dekompost("Garten"));
    assertEquals(Arrays.asList("Hausxy"), dekompost.dekompost("Hausxy"));
  }

  @Test
  public void dornseiffGivesCategories() {
    DornseiffLookup dornseiff = DornseiffLookup.getInstance();
    // A word gives its set of categories, and an unknown word gives an empty set.
    assertEquals(Set.of("Familie", "Jugend"), dornseiff.getCategories(new Word("Kind", "NN")));
    assertTrue(dornseiff.getCategories(new Word("Xylophon", "NN")).isEmpty());
    // Musik: 2 + 1, Wohnen: 1, below the minimum frequency of the settings (2)
    List categories = dornseiff.getCategories(Arrays.asList(new Word("Posaune", 2), new Word("Lied", 1),
        new Word("Haus", 1)), new Parameters(true));
    // Words in the same category add up their frequencies into one Word named after the category.
    assertEquals(1, categories.size());
    Word musik = (Word) categories.get(0);
    assertEquals("Musik", musik.getWordStr());
    assertEquals(3, musik.getFreq());
  }

  @Test
  public void externalDataReadsTheStopWordsOfEachLanguage() {
    Set german = ExternalData.getInstance(0).getStopWordMap();
    assertTrue(german.contains("und"));
    // "über" checks that the non-ASCII stop words are read correctly, and the noun "Haus" is no
    // stop word.
    assertTrue(german.contains("über"));
    assertFalse(german.contains("Haus"));
    assertTrue(ExternalData.getInstance(0).getStopMorphemes().contains("ung"));
    Set english = ExternalData.getInstance(1).getStopWordMap();
    assertTrue(english.contains("the"));
    assertFalse(english.contains("und"));
  }

  @Test
  public void knowledgeBaseGivesCorpusFrequencies() {
    KnowledgeBase german = KnowledgeBase.getInstance(0, 1, true);
    // A frequency can be asked for with a Word or a plain string, and a word the corpus does not
    // contain gives -1.
    assertEquals(87251, german.getCorpusFreq(new Word("Garten", "NN")));
    assertEquals(-1, german.getCorpusFreq("Posaunenchor"));
    assertEquals(162855, KnowledgeBase.getInstance(1, 0, true).getCorpusFreq("house"));
  }
}
