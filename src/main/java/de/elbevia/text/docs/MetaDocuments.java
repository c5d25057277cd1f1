package de.elbevia.text.docs;

import de.elbevia.text.description.ComparatorByReferenceProfile;
import de.elbevia.text.description.Description;
import de.elbevia.text.description.SimilarityFactory;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.Serializable;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.TreeSet;

import jdbm.JDBMEnumeration;
import jdbm.JDBMHashtable;
import jdbm.JDBMRecordManager;

/** This is a class representing some kind of "search profiling
 in the network".
 
 To make things clear, MetaDocuments traces the documents,
 which match the search profile of this peer "best".
 */

public class MetaDocuments implements Serializable {
  private static final long serialVersionUID = -4871823215355199125L;

  /** stores the "best" documents, sorted by the comparator */
  protected TreeSet<Document> _documents;
  /** maximum number of documents in _documents */
  private int _maxDocuments;
  /** profile of this peer */
  private Description _profile;
  /** comparator being used to sort documents */
  private Comparator _comparator;

  /** constructor based on a maximum of Documents
   * @param peerProfile currently loaded profile
   * @param maxDocuments maximum number of documents to be kept in storage
   */
  public MetaDocuments(
      int maxDocuments,
      Description peerProfile) {
    // By default, documents are ordered by a similarity comparator built from the peer profile.
    init(maxDocuments, peerProfile, new DocumentsBySimpleSimilarityComparator(peerProfile));
  }

  /** constructor based on a maximum of Documents
   * @param peerProfile currently loaded profile
   * @param maxDocuments maximum number of documents to be kept in storage
   * @param comp comparator being used to sort accumulated documents
   */
  public MetaDocuments(
      int maxDocuments,
      Description peerProfile,
      Comparator comp) {
    init(maxDocuments, peerProfile, comp);
  }

  public void init(int maxDocuments, Description peerProfile,Comparator comp) {
    _profile = peerProfile;
    _comparator = comp;
    // The TreeSet order and its duplicate test both come from the comparator. Two documents it
    // compares as 0 cannot both be stored.
    _documents = new TreeSet<Document>(_comparator);
    _maxDocuments = maxDocuments;
  }

  /** Stores the documents as keys of a JDBM hashtable, replacing any existing database files */
  public void save(String filename, String table) throws IOException {
    try {
      // Existing database files are deleted so that documents from an earlier save do not survive
      // into the new table.
      File lg = new File(filename+".lg");
      File db = new File(filename+".db");
      if (lg.exists())
        lg.delete();
      if (db.exists())
        db.delete();
      JDBMRecordManager recman = new JDBMRecordManager(filename);
      JDBMHashtable persDocs = recman.getHashtable(table);
      Iterator it = _documents.iterator();
      while(it.hasNext()) {
        // Only the keys matter; the placeholder value is never read back.
        persDocs.put(it.next(),"DummyString");
      }
      recman.close();
    } catch (IOException e) {
      System.err.println("MetaDocuments.save: IOException caught and NOT LONGER ignored!");
      throw e;
    }
  }
  public void load(String filename, String table) {
    try {
      JDBMRecordManager recman = new JDBMRecordManager(filename);
      JDBMHashtable persDocs = recman.getHashtable(table);
      JDBMEnumeration en = persDocs.keys();
      while(en.hasMoreElements()) {
        // Loading goes through add, so the size limit and the comparator order apply to the stored
        // documents as well.
        add((Document)en.nextElement());
      }
      recman.close();
    } catch (FileNotFoundException e) {
      // A missing database leaves the current documents unchanged.
      System.err.println("MetaDocuments.load: Database not found. Ignoring that.");
    } catch (IOException e) {
      System.err.println("MetaDocuments.load: IOException caught");
      throw new RuntimeException(e);
    }
  }

  /** setMaxDocuments
   *
   * @param md new maximum documents
   */
  public void setMaxDocuments(int md) {
    // Shrinking the limit removes documents from the end, which are the worst under the
    // comparator, until the new limit is met.
    if (_maxDocuments > md) {
      while (_documents.size() > md) {
        _documents.remove(last());
      }
    }
    _maxDocuments = md;
  }

  /** getMaxDocuments
   *
   * @return maximum number of documents
   */
  public int getMaxDocuments() {
    return _maxDocuments;
  }

  /** contains(Document)
   *
   * @param doc document being checked for
   * @return true if doc is accumulated
   */
  public boolean contains(Document doc) {
    return _documents.contains(doc);
  }

  /** add(Document)
   *
   * @param newDoc document being added
   * @return true if the collection has been updated
   */
  public boolean add(Document newDoc) {
    // When the set is full, a new document is kept only if it sorts before the current last one,
    // which it then replaces. The size never grows beyond the limit.
    if (_documents.size() >= _maxDocuments) {
      // A limit of zero or less accepts nothing once the set is full.
      if (_maxDocuments <= 0)
        return false;
      Document lastDoc = last();
      if(_comparator.compare(newDoc,lastDoc) < 0) {
        // If the comparator rates the new document equal to one already present, the add fails and
        // the last document stays.
        if (_documents.add(newDoc)) {
          _documents.remove(lastDoc);
          return true;
        }
        return false;
      }
      return false;
    }
    return _documents.add(newDoc);
  }

  /** search is a CPU-costing function trying to find the best matching
   * @param query the searchterms, whose relation to the internal documents we compute
   * @return docs a set of Documents, holding similarity information for the input-query
   */
  public Set<Document> search(Description query) {
    Set<Document> docs = new HashSet<Document>();
    double sim;
    for( Document aktDoc : _documents ) {
      sim = SimilarityFactory.getInstance().getDefaultSimilarity().sim(query, aktDoc.getProfile());
      // Only documents with a positive similarity are returned. setSimilarity changes the stored
      // Document objects themselves, not copies.
      if (sim > 0){
        aktDoc.setSimilarity(sim);
        docs.add(aktDoc);
      }
    }
    return docs;
  }

  /** getAllDocuments
   *
   * @return a copy of all documents in sort order
   */
  public Set<Document> getAllDocuments() {
    // The LinkedHashSet copy keeps the comparator order, and changes to it do not affect the
    // internal set.
    return new LinkedHashSet(_documents);
  }

  /**
   * This returns the internal set itself, so changes made through it bypass the size limit in add.
   */
  public Set<Document> getAllDocumentsFast() {
    return _documents;
  }

  /** getProfile
   *
   * @return the current profile
   */
  public Description getProfile() {
    return _profile;
  }

  /** update the internal profile
   *
   * @param peerProfile new profile
   */
  public void updateProfile(Description peerProfile) {
    // Always re-sort: the profile object may be the one already held, changed in place.
    _profile = peerProfile;
    _resort();
  }

  private Document last() {
    return _documents.last();
  }

  /**
   * A TreeSet only orders elements when they are inserted. After the comparator's profile changes,
   * every document has to be re-inserted to restore the order.
   */
  private void _resort() {
    if (_comparator instanceof ComparatorByReferenceProfile) {
      ((ComparatorByReferenceProfile)_comparator).setProfile(_profile); // setzt das Profil des Comparators neu
    }
    // Re-inserting through the comparator can merge documents that now compare as equal, so the
    // set may shrink.
    TreeSet newDocuments = new TreeSet(_comparator);
    Iterator it = _documents.iterator();

    while (it.hasNext()) {
      newDocuments.add(it.next());
    }
    _documents = newDocuments;
  }

  public int size() { return _documents.size(); }

  @Override
  public String toString() {
    String ret = "(" + _profile + ","
        + _maxDocuments + "," + _comparator + ",(";
    Iterator it = _documents.iterator();
    while (it.hasNext()) {
      ret += "\n" + it.next() + ",";
    }
    ret += "))";
    return ret;
  }

  public static void main(String[] args) throws Exception {
    // test with some initial values
    int maxDocs = 10;
    MetaDocuments md = new MetaDocuments(maxDocs, new Description());

    Description terms = new Description();

    terms.put ("wort1", 1.3);
    terms.put ("wort2", 2.6);
    terms.put ("wort3", 3.9);
    terms.put ("wort4", 4.12);
    terms.put ("wort5", 5.15);
    terms.put ("wort6", 6.18);
    terms.put ("wort7", 7.21);
    terms.put ("wort8", 8.24);

    DocumentID id = new DocumentID ("datei1", 11111, 123L, "1234hash", "");
    Document doc1 = new Document(id, terms);
    md.add(doc1);

    terms=null;
    terms = new Description();

    terms.put ("wort1", 10D);
    terms.put ("wort2", 20D);
    terms.put ("wort3", 30D);
    terms.put ("wort10", 100D);
    terms.put ("wort20", 200D);
    terms.put ("wort30", 300D);

    id = new DocumentID ("datei2", 11111, 123L, "5678hash", "");
    Document doc2 = new Document(id, terms);
    md.add(doc2);


    System.out.println("md = " + md);

    md.save("./data/metadocs","metadocs");
    MetaDocuments md2 = new MetaDocuments(maxDocs, new Description());
    md2.load("./data/metadocs","metadocs");
    System.out.println("md2 = " + md2);
  }
}
