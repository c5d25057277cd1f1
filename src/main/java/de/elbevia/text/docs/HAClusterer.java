/*
 * Implements DocClusterer; cluster returns null for every document set.
 */
package de.elbevia.text.docs;

import de.elbevia.util.BertTreeSet;

import java.util.Set;

public class HAClusterer implements DocClusterer {
  public BertTreeSet[] cluster(Set docs){
    return null;
  }
}
