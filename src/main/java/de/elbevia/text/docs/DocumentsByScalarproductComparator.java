/*
 * Sorts Documents by the similarity of their profiles to a reference Description, highest first,
 * using the similarity object that SimilarityFactory returns for "scalar". The reference is set by
 * the constructor and replaced through setProfile, and either change affects every later compare.
 * main sets up a sample profile and two descriptions, prints their scalar similarity and
 * constructs a comparator over the profile.
 */
package de.elbevia.text.docs;

import de.elbevia.text.description.ComparatorByReferenceProfile;
import de.elbevia.text.description.Description;
import de.elbevia.text.description.SimilarityFactory;

import java.io.Serializable;
import java.util.Comparator;

public class DocumentsByScalarproductComparator
    implements ComparatorByReferenceProfile, Comparator, Serializable {
  private static final long serialVersionUID = 6286483878260001440L;
  /**
   * Reference profile; a change reorders any collection already sorted with this comparator.
   */
  private Description _profile;

  public DocumentsByScalarproductComparator(Description profile) {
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
      // Identity or equals yields 0 without scoring.
      if (o1 == o2)
        return 0;
      else if ( ( (Document) o1).equals(o2))
        return 0;
      else {
        Description desc1 = ( (Document) o1).getProfile();
        Description desc2 = ( (Document) o2).getProfile();
        // The similarity object is fetched by name for each score, each time with the reference
        // profile as the first argument.
        double sp1 = SimilarityFactory.getInstance().getSimilarityObject("scalar").
            sim(this._profile, desc1);
        double sp2 = SimilarityFactory.getInstance().getSimilarityObject("scalar").
            sim(this._profile, desc2);
        // Descending order: sp1 = 3.0 and sp2 = 5.0 give 1, so o2 comes first; equal scores defer
        // to Document.compareTo.
        if (sp1 < sp2)
          return 1;
        else if (sp1 > sp2)
          return -1;
        else
          return ( (Document) o1).compareTo( (Document) o2);
      }
    }
  }

  /**
   * p overlaps d1 on R and S and d2 on D; d1 and d2 share only B.
   */
  public static void main(String args[]) {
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
                       SimilarityFactory.getInstance().getSimilarityObject(
        "scalar").sim(d1, d2));
    System.out.println();
    System.out.println("Vergleiche");
    System.out.println(d1);
    System.out.println(d2);
    System.out.println("bez\u00c3\u0152glich");
    System.out.println(p);
    DocumentsByScalarproductComparator c = new
        DocumentsByScalarproductComparator(p);
    System.out.println();
  }
}
