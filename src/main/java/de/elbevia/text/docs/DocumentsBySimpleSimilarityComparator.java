/*
 * Ranks Documents by the similarity of their profiles to one reference Description, most similar
 * first, scoring with the object SimilarityFactory returns for "simple". The reference is given to
 * the constructor and can be swapped through setProfile. main builds a sample reference profile
 * and two descriptions, prints their simple similarity and constructs a comparator over the
 * profile.
 */
package de.elbevia.text.docs;

import de.elbevia.text.description.ComparatorByReferenceProfile;
import de.elbevia.text.description.Description;
import de.elbevia.text.description.SimilarityFactory;

import java.io.Serializable;
import java.util.Comparator;

public class DocumentsBySimpleSimilarityComparator implements ComparatorByReferenceProfile, Comparator, Serializable {
  /**
   * Reference profile; every compare scores both documents against it, so it must stay fixed while
   * a sort is in progress.
   */
  private Description _profile;

  public DocumentsBySimpleSimilarityComparator(Description profile) {
    this.setProfile(profile);
  }

  public void setProfile(Description profile) {
    _profile = profile;
  }

  public Description getProfile() {
    return _profile;
  }

  public int compare(Object o1, Object o2) throws ClassCastException {
    if (!(o1 instanceof Document && o2 instanceof Document)) {
      throw new ClassCastException();
    }
    else {
      // Identity or equals short-circuits to 0 before the profiles are read.
      if (o1 == o2)
        return 0;
      else if ( ( (Document) o1).equals( (Document) o2))
        return 0;
      else {
        Description desc1 = ( (Document) o1).getProfile();
        Description desc2 = ( (Document) o2).getProfile();
        // Both scores use the reference profile as the first argument.
        double sp1 = SimilarityFactory.getInstance().getSimilarityObject("simple").
            sim(this._profile, desc1);
        double sp2 = SimilarityFactory.getInstance().getSimilarityObject("simple").
            sim(this._profile, desc2);
        // Higher scores sort earlier: sp1 = 2.0 and sp2 = 1.0 give -1; only equal scores fall
        // through to Document.compareTo.
        if (sp1 < sp2)
          return 1;
        else if (sp1 > sp2)
          return -1;
        else
          return ( (Document) o1).compareTo((Document)o2);
      }
    }
  }

  /**
   * p shares R and S with d1 and D with d2; d1 and d2 share only B.
   */
  public static void main(String[] args) {
    Description p = new Description();
    p.put("D", new Integer(2));
    p.put("R", new Integer(2));
    p.put("S", new Integer(1));
    Description d1 = new Description();
    d1.put("E", new Integer(1));
    d1.put("B", new Integer(1));
    d1.put("C", new Integer(1));
    d1.put("Q", new Integer(1));
    d1.put("R", new Integer(1));
    d1.put("S", new Integer(1));
    Description d2 = new Description();
    d2.put("D", new Integer(2));
    d2.put("A", new Integer(2));
    d2.put("B", new Integer(2));
    d2.put("F", new Integer(2));
    System.out.println();

    System.out.println("Berechne \u00c3\u0084hnlichkeit zwischen");
    System.out.println(d1);
    System.out.println(d2);
    System.out.println();
    System.out.println("\u00c3\u0084hnlichkeit =\t\t" +
                       SimilarityFactory.getInstance().getSimilarityObject("simple").sim(
        d1,
        d2));
    System.out.println();
    System.out.println("Vergleiche");
    System.out.println(d1);
    System.out.println(d2);
    System.out.println("bez\u00c3\u0152glich");
    System.out.println(p);
    DocumentsBySimpleSimilarityComparator c = new
        DocumentsBySimpleSimilarityComparator(p);
    System.out.println();
  }
}
