package de.galridor.asv.basetagger;

import java.io.FileNotFoundException;

/**
 * Tags words from two trees: the one read from the front knows whole words and word beginnings,
 * the one read from the end (keys written backwards) guesses the rest by their endings.
 */
public class BaseTaggerTagger {

  private Tree vvTree;
  private Tree vhTree;

  public BaseTaggerTagger(String vvTree, String vhTree) {
    try {
      // Both trees are case sensitive.
      this.vvTree = new Tree(vvTree, false);
      this.vhTree = new Tree(vhTree, false);
    } catch (FileNotFoundException e) {
      throw new BaseTaggerRunTimeException("tree not found: " + e.getMessage());
    }
  }

  public WordBase[] tag(WordBase[] words) {
    for (int i = 0; i < words.length; i++) {
      String word = words[i].getWordStr();
      // The "#" marks the word end, so keys ending in "#" match only the whole word.
      String tag = vvTree.classify(word + "#");
      if (tag == null) {
        // The reversed word is tried next, for example "Hauses" becomes "sesuaH#", so the tree
        // matches the longest stored ending.
        tag = vhTree.classify(new StringBuilder(word).reverse() + "#");
      }
      // The tag stays null when neither tree has a matching key.
      words[i].setPos(tag);
    }
    return words;
  }
}
