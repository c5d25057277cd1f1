package te.indexer;

import java.util.Vector;

/**
 * A word of a text with its part-of-speech tag, its frequency in the text and its significance.
 * Words sort by falling significance, then by their string.
 */
public class Word implements Comparable {

  private String wordStr;
  private String pos;
  /**
   * A word counts once from the moment it is created.
   */
  private int freq = 1;
  private double sig = 0;
  private Vector parts;

  public Word(String wordStr, String pos) {
    this.wordStr = wordStr;
    this.pos = pos;
  }

  /**
   * This constructor leaves pos null, so toString shows "null" as the tag.
   */
  public Word(String wordStr, int freq) {
    this.wordStr = wordStr;
    this.freq = freq;
  }

  public String getWordStr() {
    return wordStr;
  }

  public String getPos() {
    return pos;
  }

  public void setPOS(String pos) {
    this.pos = pos;
  }

  public int getFreq() {
    return freq;
  }

  public void setFreq(int freq) {
    this.freq = freq;
  }

  public double getSig() {
    return sig;
  }

  public void setSig(double sig) {
    this.sig = sig;
  }

  /**
   * the parts of a compound, null if the word was not split
   */
  public void setParts(Vector parts) {
    this.parts = parts;
  }

  /**
   * Higher significance sorts first; equal significance falls back to the string, so only equal
   * sig and string compare as 0.
   */
  public int compareTo(Object o) {
    Word other = (Word) o;
    if (sig != other.sig) {
      return sig > other.sig ? -1 : 1;
    }
    return wordStr.compareTo(other.wordStr);
  }

  public String toString() {
    return wordStr + "/" + pos + " (" + freq + ", " + sig + ")";
  }
}
