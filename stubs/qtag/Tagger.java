/*
 * Stand-in for the QTag part-of-speech tagger (qtag.Tagger), which is not to be had. It reads its
 * lexicon ("word TAB tag" lines) from the path it is given and tags each token: a known word by the
 * lexicon, an unknown one by the tag most lexicon words with the same last letters (three, or fewer
 * where none match) and the same capitalisation have.
 */
package qtag;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class Tagger {

  private Map<String, String> lexicon = new HashMap<String, String>();
  private Map<String, Map<String, Integer>> endings = new HashMap<String, Map<String, Integer>>();

  public Tagger(String lexiconFile) throws IOException {
    BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(lexiconFile),
        StandardCharsets.UTF_8));
    String line;
    while ((line = in.readLine()) != null) {
      String[] cols = line.split("\t");
      if (cols.length == 2) {
        lexicon.put(cols[0], cols[1]);
        for (int n = 0; n <= 3 && n <= cols[0].length(); n++) {
          endings.computeIfAbsent(ending(cols[0], n), k -> new HashMap<String, Integer>()).merge(cols[1], 1, Integer::sum);
        }
      }
    }
    in.close();
  }

  private static String ending(String word, int n) {
    boolean upper = word.length() > 0 && Character.isUpperCase(word.charAt(0));
    return (upper ? "U" : "l") + word.substring(word.length() - n);
  }

  public String[] tag(String[] tokens) {
    String[] tags = new String[tokens.length];
    for (int i = 0; i < tokens.length; i++) {
      String word = tokens[i];
      // Each token is tagged alone here, unlike QTag, which also weighs the tags of its
      // neighbours.
      tags[i] = lexicon.containsKey(word) ? lexicon.get(word) : lexicon.get(word.toLowerCase());
      for (int n = Math.min(3, word.length()); tags[i] == null && n >= 0; n--) {
        Map<String, Integer> counts = endings.get(ending(word, n));
        if (counts != null) {
          String best = null;
          for (String tag : counts.keySet()) {
            if (best == null || counts.get(tag) > counts.get(best)) {
              best = tag;
            }
          }
          tags[i] = best;
        }
      }
    }
    return tags;
  }
}
