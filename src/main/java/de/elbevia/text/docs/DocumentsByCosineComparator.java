/*
 * Sorts Documents by the similarity of their profiles to one reference Description, most similar
 * first. The score comes from the object the shared SimilarityFactory returns for "cosine".
 * setProfile can replace the reference, which changes every later comparison. main prints a sample
 * similarity and builds a comparator over a sample profile.
 */
package de.elbevia.text.docs;

import de.elbevia.text.description.ComparatorByReferenceProfile;
import de.elbevia.text.description.Description;
import de.elbevia.text.description.SimilarityFactory;

import java.io.Serializable;
import java.util.Comparator;

public class DocumentsByCosineComparator implements ComparatorByReferenceProfile, Comparator, Serializable {
  private static final long serialVersionUID = -7015206100283599105L;
  /**
   * Reference profile that both documents are scored against; it must not change while a sorted
   * structure relies on this comparator.
   */
  private Description _profile;

  public DocumentsByCosineComparator(Description profile) {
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
      // The same object or equal documents compare as 0 before any similarity is computed.
      if (o1 == o2)
        return 0;
      else if ( ( (Document) o1).equals(o2))
        return 0;
      else {
        Description desc1 = ( (Document) o1).getProfile();
        Description desc2 = ( (Document) o2).getProfile();
        // The reference profile is always the first argument, so both scores measure closeness to
        // the same vector.
        double sp1 = SimilarityFactory.getInstance().getSimilarityObject("cosine").
            sim(this._profile, desc1);
        double sp2 = SimilarityFactory.getInstance().getSimilarityObject("cosine").
            sim(this._profile, desc2);
        // A higher score sorts first: sp1 = 0.8 and sp2 = 0.5 give -1, placing o1 before o2; equal
        // scores fall back to Document.compareTo.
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
   * d1 and d2 share only the term B, while p shares D with d2 and R and S with d1.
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

    System.out.println("Berechne \u00c4hnlichkeit zwischen");
    System.out.println(d1);
    System.out.println(d2);
    System.out.println();
    System.out.println("\u00c4hnlichkeit =\t\t" +
                       SimilarityFactory.getInstance().getSimilarityObject("cosine").sim(
        d1,
        d2));
    System.out.println();
    System.out.println("Vergleiche");
    System.out.println(d1);
    System.out.println(d2);
    System.out.println("bez\u00fcglich");
    System.out.println(p);
    DocumentsByCosineComparator c = new DocumentsByCosineComparator(p);
    System.out.println();

  }
}
