package de.galridor.asv.basetagger;

import java.util.Vector;

/**
 * Splits a line into tokens at white space and splits punctuation off the front and the end of
 * each token.
 */
public class BaseTaggerSeperator {

  /**
   * « and » are in both lists, so they split off at either end of a token.
   */
  private static final String LEADING = "\"'([{„‚«»";
  private static final String TRAILING = ".,;:!?\"')]}“‘«»";

  public WordBase[] seperate(String line) {
    Vector tokens = new Vector();
    // Collects the whitespace before the next token. It starts empty, so a first token with no
    // space before it gets "".
    String separator = "";
    int i = 0;
    while (i < line.length()) {
      int start = i;
      while (i < line.length() && Character.isWhitespace(line.charAt(i))) {
        i++;
      }
      if (i > start) {
        // Whitespace runs are kept verbatim, for example two spaces or a tab.
        separator = separator + line.substring(start, i);
      }
      start = i;
      while (i < line.length() && !Character.isWhitespace(line.charAt(i))) {
        i++;
      }
      // Reached only at the end of the line, after trailing whitespace; that whitespace is
      // dropped.
      if (i == start) {
        break;
      }
      String chunk = line.substring(start, i);
      int from = 0;
      int to = chunk.length();
      // The bounds leave at least one character in the core. For example, "(Haus)." gives "(",
      // "Haus", ")", "." and "..." gives ".", ".", ".".
      while (from < to - 1 && LEADING.indexOf(chunk.charAt(from)) >= 0) {
        from++;
      }
      while (to > from + 1 && TRAILING.indexOf(chunk.charAt(to - 1)) >= 0) {
        to--;
      }
      for (int j = 0; j < from; j++) {
        // Each leading mark is its own token. Only the first token of the chunk gets the collected
        // separator; the rest get "".
        separator = add(tokens, chunk.substring(j, j + 1), separator);
      }
      separator = add(tokens, chunk.substring(from, to), separator);
      for (int j = to; j < chunk.length(); j++) {
        separator = add(tokens, chunk.substring(j, j + 1), separator);
      }
    }
    return (WordBase[]) tokens.toArray(new WordBase[tokens.size()]);
  }

  /**
   * adds a token and returns the separator of the next one: nothing, as long as no space follows
   */
  private String add(Vector tokens, String token, String separator) {
    // Exactly one space is stored as null; "" means the token follows the previous one directly.
    tokens.add(new WordBase(token, separator.equals(" ") ? null : separator));
    return "";
  }
}
