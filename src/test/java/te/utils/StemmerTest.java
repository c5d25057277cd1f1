/*
 * Checks that the Stemmer singleton maps an inflected German form to its base form given the
 * word's tag, and that MyOddReducer reads a tab-separated exceptions table.
 */
package te.utils;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;

public class StemmerTest {

  @Test
  public void lemmatisesByWordClass() {
    Stemmer stemmer = Stemmer.getInstance();
    assertEquals("Zeitung", stemmer.lemmatize("Zeitungen", "NN"));
    assertEquals("spielen", stemmer.lemmatize("spielte", "VVFIN"));
    assertEquals("sein", stemmer.lemmatize("ist", "VAFIN"));
    assertEquals("schön", stemmer.lemmatize("schönen", "ADJA"));
    assertEquals("der", stemmer.lemmatize("dem", "ART"));
    assertEquals("ich", stemmer.lemmatize("mir", "PPER"));
    assertEquals("oft", stemmer.lemmatize("oft", "ADV"));
    // For these nouns the expected lemmas undo an umlaut or a dative -n, not only a plural ending.
    assertEquals("Stadt", stemmer.lemmatize("Städte", "NN"));
    assertEquals("Bruder", stemmer.lemmatize("Brüder", "NN"));
    assertEquals("Kind", stemmer.lemmatize("Kindern", "NN"));
    // Both forms must give "dunkel", so the e that is missing before the l has to come back.
    assertEquals("dunkel", stemmer.lemmatize("dunkle", "ADJA"));
    assertEquals("dunkel", stemmer.lemmatize("dunklen", "ADJA"));
    assertEquals("gut", stemmer.lemmatize("guter", "ADJA"));
  }

  @Test
  public void closedClassTableSkipsLinesWithoutTab() throws Exception {
    File table = File.createTempFile("exceptions", ".txt");
    table.deleteOnExit();
    Files.write(table.toPath(), "dem\tder\n\nheute\nmir\tich\n".getBytes(StandardCharsets.UTF_8));
    MyOddReducer reducer = new MyOddReducer(table.getPath(), false);
    assertEquals("ich", reducer.reduce("mir"));
    // "heute" stands on a line without a tab, so it is not in the table and comes back unchanged;
    // the empty line before it must not make the constructor throw.
    assertEquals("heute", reducer.reduce("heute"));
  }
}
