package te.utils;

import java.io.FileNotFoundException;

import de.galridor.asv.basetagger.Tree;

/**
 * Reduces a word form to its base form by its ending. The tree's keys are endings written
 * backwards; a class "3e" cuts three letters off the word and adds "e", "0" keeps it.
 */
public class Reducer {

  private Tree tree;

  public Reducer(String treeFile, boolean ignoreCase) throws FileNotFoundException {
    tree = new Tree(treeFile, ignoreCase);
  }

  public String reduce(String word) {
    // The "#" after the reversed word marks its first letter, so a key can match the whole word.
    String rule = tree.classify(Stemmer.reverse(word) + "#");
    if (rule == null) {
      return word;
    }
    int digits = 0;
    while (digits < rule.length() && Character.isDigit(rule.charAt(digits))) {
      digits++;
    }
    // For "3e", cut is 3 and "e" is appended: a 7-letter word keeps its first 4 letters plus "e".
    // A rule with no leading digit makes parseInt("") throw.
    int cut = Integer.parseInt(rule.substring(0, digits));
    // A cut longer than the word leaves the word unchanged.
    if (cut > word.length()) {
      return word;
    }
    return word.substring(0, word.length() - cut) + rule.substring(digits);
  }
}
