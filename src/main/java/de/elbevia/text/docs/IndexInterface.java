/*
 * Declares the term index contract: storing, reading and removing a document's Description by
 * DocumentID, querying documents or cosine scores, listing ids, and saving or loading.
 */
package de.elbevia.text.docs;

import de.elbevia.text.description.Description;

import java.util.List;
import java.util.Map;
import java.util.Set;

interface IndexInterface {
  public boolean add(DocumentID docID, Description docTerms);

  public List<Document> getDocs(Description query);

  public Description getTerms(DocumentID docID);

  public void remove(DocumentID id);

  public Map<DocumentID, Double> getDocsByCosine(Description query);

  public Set<DocumentID> getAllDocIDs();

  public boolean contains(DocumentID id);

  public void save(String filename);

  public void load(String filename);
}
