package te.utils;

import static org.junit.Assert.assertEquals;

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
  }
}
