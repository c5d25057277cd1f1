package de.galridor.asv.basetagger;

import java.util.Vector;

/**
 * A token of the BaseTagger: the word, its tag, its base form and the text that stood before it.
 */
public class WordBase {

  private String wordStr;
  private String pos;
  private String base;
  private String separator;
  /**
   * Each token starts with a count of one and a significance of 0.
   */
  private int freq = 1;
  private double sig = 0;
  private Vector parts;

  /**
   * @param separator the text between the previous token and this one, null for one space
   */
  public WordBase(String wordStr, String separator) {
    this.wordStr = wordStr;
    this.separator = separator;
  }

  public String getWordStr() {
    return wordStr;
  }

  public String getPos() {
    return pos;
  }

  /**
   * Package-private, so only the basetagger classes set the tag and the base.
   */
  void setPos(String pos) {
    this.pos = pos;
  }

  public String getBase() {
    return base;
  }

  void setBase(String base) {
    this.base = base;
  }

  /**
   * @return the text between the previous token and this one, null for one space
   */
  public String getSeparator() {
    return separator;
  }

  public int getFreq() {
    return freq;
  }

  public double getSig() {
    return sig;
  }

  /**
   * @return the parts of a compound, null if the word was not split
   */
  public Vector getParts() {
    return parts;
  }
}
