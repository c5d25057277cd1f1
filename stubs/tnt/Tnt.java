/*
 * Stand-in for the TnT part-of-speech tagger executable, which is not to be had. resources/tnt/tnt
 * runs it as "tnt [-v0] <model> -": it reads one token a line from standard input (an empty line
 * ends a sentence) and writes "token TAB tag" lines. It tags from the model's lexicon <model>.lex
 * ("word TAB tag" lines); an unknown word gets the tag most lexicon words with its last three
 * letters (fewer where none match) and its capitalisation have.
 */
package tnt;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class Tnt {

  private Map<String, String> lexicon = new HashMap<String, String>();
  private Map<String, Map<String, Integer>> endings = new HashMap<String, Map<String, Integer>>();

  public Tnt(String model) throws IOException {
    BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(model + ".lex"),
        StandardCharsets.UTF_8));
    String line;
    while ((line = in.readLine()) != null) {
      String[] cols = line.split("\t");
      if (cols.length < 2) {
        continue;
      }
      lexicon.put(cols[0], cols[1]);
      for (int n = 0; n <= 3 && n <= cols[0].length(); n++) {
        Map<String, Integer> counts = endings.computeIfAbsent(key(cols[0], n), k -> new HashMap<String, Integer>());
        counts.merge(cols[1], 1, Integer::sum);
      }
    }
    in.close();
  }

  private static String key(String word, int n) {
    boolean upper = word.length() > 0 && Character.isUpperCase(word.charAt(0));
    return (upper ? "U" : "l") + word.substring(word.length() - n);
  }

  /**
   * Tags each word alone, unlike TnT, whose trigram model also weighs the two tags before it.
   */
  public String tag(String word) {
    String tag = lexicon.get(word);
    if (tag == null) {
      tag = lexicon.get(word.toLowerCase());
    }
    for (int n = Math.min(3, word.length()); tag == null && n >= 0; n--) {
      Map<String, Integer> counts = endings.get(key(word, n));
      if (counts != null) {
        for (Map.Entry<String, Integer> e : counts.entrySet()) {
          if (tag == null || e.getValue() > counts.get(tag)) {
            tag = e.getKey();
          }
        }
      }
    }
    return tag;
  }

  public static void main(String[] args) throws IOException {
    String model = null;
    for (String arg : args) {
      if (!arg.startsWith("-")) {
        model = arg;
      }
    }
    Tnt tnt = new Tnt(model);
    BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
    PrintStream out = new PrintStream(System.out, false);
    String token;
    while ((token = in.readLine()) != null) {
      token = token.trim();
      out.println(token.length() == 0 ? "" : token + "\t" + tnt.tag(token));
    }
    out.flush();
  }
}
