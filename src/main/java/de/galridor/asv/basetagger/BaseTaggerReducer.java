package de.galridor.asv.basetagger;

import java.io.FileNotFoundException;

import te.utils.Reducer;

/**
 * Gives each tagged word its base form: nouns, verbs and adjectives by the reducer of their word
 * class, every other word is its own base form.
 */
public class BaseTaggerReducer {

  private Reducer adjectives;
  private Reducer nouns;
  private Reducer verbs;

  /**
   * A missing tree file ends construction with the unchecked BaseTaggerRunTimeException.
   */
  public BaseTaggerReducer(String adjTree, String nounTree, String verbTree) {
    try {
      adjectives = new Reducer(adjTree, true);
      nouns = new Reducer(nounTree, false);
      verbs = new Reducer(verbTree, true);
    } catch (FileNotFoundException e) {
      throw new BaseTaggerRunTimeException("tree not found: " + e.getMessage());
    }
  }

  /**
   * Changes the words in place and returns the same array. Each word needs a non-null tag first,
   * or startsWith throws NullPointerException.
   */
  public WordBase[] reduce(WordBase[] words) {
    for (int i = 0; i < words.length; i++) {
      String pos = words[i].getPos();
      String word = words[i].getWordStr();
      // Any tag starting with N counts as a noun and any starting with V as a verb.
      if (pos.startsWith("N")) {
        words[i].setBase(nouns.reduce(word));
      } else if (pos.startsWith("V")) {
        words[i].setBase(verbs.reduce(word));
      } else if (pos.startsWith("ADJ") || pos.startsWith("JJ")) {
        words[i].setBase(adjectives.reduce(word));
      } else {
        words[i].setBase(word);
      }
    }
    return words;
  }
}
