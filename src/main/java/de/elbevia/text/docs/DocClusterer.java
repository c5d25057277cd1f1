/*
 * Splits a set of documents into an array of BertTreeSet groups.
 */
package de.elbevia.text.docs;

import de.elbevia.util.BertTreeSet;

import java.util.Set;

public interface DocClusterer {
	BertTreeSet[] cluster(Set documents);
	
}
