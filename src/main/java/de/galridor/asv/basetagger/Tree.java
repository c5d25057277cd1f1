package de.galridor.asv.basetagger;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

/**
 * A .tree file: lines "key TAB class" (UTF-8; lines starting with # are comments). A tree reads a
 * string from its start: it answers the class of the longest key the string begins with. Trees on
 * word endings are read with the reversed word, so their keys are endings written backwards.
 * Callers end each string with "#", so a key ending in "#" matches only the whole word.
 */
public class Tree {

  private HashMap<String, String> classes = new HashMap<String, String>();
  private int maxKeyLength = 0;
  private boolean ignoreCase;

  /**
   * Only opening the file throws FileNotFoundException; read errors become RuntimeException.
   */
  public Tree(String filename, boolean ignoreCase) throws FileNotFoundException {
    this.ignoreCase = ignoreCase;
    BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(filename),
        StandardCharsets.UTF_8));
    try {
      String line;
      while ((line = in.readLine()) != null) {
        String[] cols = line.split("\t");
        // split drops trailing empty strings, so "key" followed by a bare TAB gives one column and
        // is skipped.
        if (line.startsWith("#") || cols.length != 2) {
          continue;
        }
        String key = ignoreCase ? cols[0].toLowerCase() : cols[0];
        // For a repeated key the later line wins.
        classes.put(key, cols[1]);
        // Bounds the prefix lengths classify has to try.
        maxKeyLength = Math.max(maxKeyLength, key.length());
      }
      in.close();
    } catch (IOException e) {
      throw new RuntimeException("cannot read tree " + filename, e);
    }
  }

  /**
   * @return the class of the longest key that s begins with, null if there is none
   */
  public String classify(String s) {
    if (ignoreCase) {
      s = s.toLowerCase();
    }
    // Tries prefixes from longest to shortest. With keys "ab" and "abc#", "abc#" maps to the class
    // of "abc#" and "abd#" to the class of "ab". It makes at most maxKeyLength + 1 lookups.
    for (int i = Math.min(s.length(), maxKeyLength); i >= 0; i--) {
      String found = classes.get(s.substring(0, i));
      if (found != null) {
        return found;
      }
    }
    return null;
  }
}
