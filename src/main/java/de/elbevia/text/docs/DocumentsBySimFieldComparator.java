/*
 * Orders Documents by the similarity value each one already carries, highest first, without
 * computing anything: identical or equal documents give 0, ties fall back to Document.compareTo,
 * and a non-Document argument throws ClassCastException. The order depends only on what
 * getSimilarity returns at compare time.
 */
package de.elbevia.text.docs;

import java.io.Serializable;
import java.util.Comparator;

public class DocumentsBySimFieldComparator<T extends Document> implements Comparator , Serializable{
  private static final long serialVersionUID = -1932818208658528782L;


  public DocumentsBySimFieldComparator() {
  }

  public int compare(Object o1, Object o2) throws ClassCastException {
    if (!(o1 instanceof Document && o2 instanceof Document)) {
      throw new ClassCastException();
    }
    else {
      if (o1 == o2)
        return 0;
      else if ( ( (Document) o1).equals((Document)o2) )
        return 0;
      else {
        Document doc1 = ( (T) o1);
        Document doc2 = ( (T) o2);
        double sp1 = doc1.getSimilarity();
        double sp2 = doc2.getSimilarity();
        if (sp1 < sp2)
          return 1;
        else if (sp1 > sp2)
          return -1;
        else
          return ( (Document) o1).compareTo((Document)o2);
      }
    }
  }

  public static void main(String[] args) {
  }
}
