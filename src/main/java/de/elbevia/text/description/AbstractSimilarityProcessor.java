/*
 * Shared null check that similarity processors run on both descriptions before computing a score.
 */
package de.elbevia.text.description;

public abstract class AbstractSimilarityProcessor implements SimilarityInterface{

  public void checkInputValues(Description d1, Description d2) {
    if((d1 == null) || (d2 == null)) {
      throw new NullPointerException("Description zur \u00c4hnlichkeitsberechnung darf nicht null sein");
    }
  }
}
