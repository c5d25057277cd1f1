package te.utils;

import opennlp.tools.stemmer.PorterStemmer;

/**
 * Stems English words with the Porter algorithm of opennlp-tools.
 */
public class Porter {

  private PorterStemmer stemmer = new PorterStemmer();

  public Porter() {
  }

  /**
   * Gives the Porter stem, e.g. "running" becomes "run".
   */
  public String stem(String word) {
    return stemmer.stem(word);
  }
}
