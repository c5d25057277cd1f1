package te.utils;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Vector;

import de.galridor.asv.basetagger.Tree;

/**
 * Splits German compounds. The front tree (kompVV) knows first members as they begin a compound,
 * its class "7s" gives the member's length and the linking letters after it; the back tree (kompVH,
 * keys written backwards) knows last members, its class gives their length. grfExt adds the letters
 * a member lost in the compound ("schul" gets "e"). All three ignore case.
 */
public class Zerleger {

  private Tree vv;
  private Tree vh;
  private Tree grf;

  public Zerleger() {
  }

  /**
   * kZerlegung needs init first, because the trees stay null until then.
   */
  public void init(File vv, File vh, File grf) {
    try {
      this.vv = new Tree(vv.getPath(), true);
      this.vh = new Tree(vh.getPath(), true);
      this.grf = new Tree(grf.getPath(), true);
    } catch (FileNotFoundException e) {
      // A missing tree file surfaces as an unchecked exception.
      throw new RuntimeException("tree not found: " + e.getMessage(), e);
    }
  }

  /**
   * @return the members of the compound, or the word alone if it cannot be split
   */
  public Vector kZerlegung(String word) {
    Vector parts = new Vector();
    String rest = word;
    String first;
    // Peels first members off the front for as long as the front tree knows a beginning of the
    // rest.
    while ((first = vv.classify(rest)) != null) {
      int digits = 0;
      while (digits < first.length() && Character.isDigit(first.charAt(digits))) {
        digits++;
      }
      int length = Integer.parseInt(first.substring(0, digits));
      // Skips the member and its linking letters: "7s" means length 7 plus one linking letter, so
      // on a 12-letter rest the tail starts at 8 and has 4 letters. Math.min keeps the index
      // inside the rest.
      String tail = rest.substring(Math.min(rest.length(), length + first.length() - digits));
      // Splits only if the tail is at least 3 letters and is either a whole last member or itself
      // begins with a known member. Otherwise the rest stays unsplit.
      if (tail.length() < 3 || (!isLastMember(tail) && vv.classify(tail) == null)) {
        break;
      }
      String part = rest.substring(0, length);
      // The "#" marks the member's end; the letters it lost are added back.
      String ext = grf.classify(part + "#");
      parts.add(ext == null ? part : part + ext);
      rest = tail;
    }
    // The unsplit remainder always comes last, so a word that cannot be split gives a one-element
    // vector.
    parts.add(rest);
    return parts;
  }

  private boolean isLastMember(String s) {
    String length = vh.classify(Stemmer.reverse(s) + "#");
    // The tail counts only if the back tree's length equals the tail's whole length.
    return length != null && Integer.parseInt(length) == s.length();
  }
}
