/*
 * Keeps a persistent inverted index of weighted terms in a JDBM record manager. The index table
 * maps each term to a HashMap from DocumentID to a Double weight, and the catalogue table maps
 * each DocumentID to the Description it was added with. add and remove update both tables
 * together. Queries use getDisjunctionMap to collect the documents that share a query term, and
 * getDocsByCosine then scores each of them against its catalogue description. All instances open
 * the store named by the static containerName, and I/O errors are printed and rethrown as
 * unchecked exceptions.
 */
package de.elbevia.text.docs;

import de.elbevia.text.description.Description;
import de.elbevia.text.description.SimilarityFactory;

import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import jdbm.JDBMEnumeration;
import jdbm.JDBMHashtable;
import jdbm.JDBMRecordManager;

public class JDBMTermIndex implements IndexInterface {
  /**
   * Term to posting map (DocumentID to weight); a term whose last posting is removed is deleted
   * from this table.
   */
  private JDBMHashtable index;
  /**
   * DocumentID to the Description last added for it, kept in step with the postings by add and
   * remove.
   */
  private JDBMHashtable catalogue;
  private JDBMRecordManager recman;
  
  public int mode = 0;
  
  /**
   * Base path shared by every instance; init treats this name plus .lg and .db as the store files
   * to delete when clearing.
   */
  public static String containerName = "./data/p2p_storage";

  /**
   * Opens both named tables from one record manager; with removeOldEntries the store files are
   * deleted first. Every constructor runs this, and an IOException here becomes a RuntimeException
   * rather than a TermIndexException.
   */
  public void init(String root_index, String root_catalogue, 
                   boolean removeOldEntries) {
    try {
      if (removeOldEntries) {
        File lg = new File(containerName + ".lg");
        File db = new File(containerName + ".db");
        if (lg.exists()) {
          lg.delete();
        }
        if (db.exists()) {
          db.delete();
        }
      }
      recman = new JDBMRecordManager(containerName);
      this.index = recman.getHashtable(root_index);
      this.catalogue = recman.getHashtable(root_catalogue);
    }
    catch (IOException e) {
      System.err.println("JDBMTermIndex: IOException cought:");
      e.printStackTrace();
      throw new RuntimeException(e.getMessage());
    }
  }
  
  public JDBMTermIndex(String root_index, String root_catalogue, 
                       boolean removeOldEntries) {
    this.init(root_index, root_catalogue, removeOldEntries);
  }

  public JDBMTermIndex(String root_index, String root_catalogue) {
    this.init(root_index, root_catalogue,false);
  }
  
  /**
   * Uses tables named index and catalogue and always deletes the earlier store files.
   */
  public JDBMTermIndex() {
    this.init("index", "catalogue",true);
  }
  
  /**
   * Returns false and changes nothing when either argument is null; otherwise returns true or
   * throws TermIndexException. Example: adding datei1 with wort1 to wort8 creates eight posting
   * maps, each with one entry for datei1.
   */
  public boolean add(DocumentID docID, Description docTerms) {
    System.out.println("JDBMTermIndex.add: Anfang");
    if ( (docTerms != null) && (docID != null)) {
      try {
        String tempterm = null;
        HashMap tempmap = null;
        // A document indexed before is removed first, so none of its old terms or weights stay.
        if (catalogue.get(docID) != null) {
          remove(docID);
        }

        // Each term either extends its existing posting map or starts a new one holding only this
        // document.
        for (Iterator iter = docTerms.keySet().iterator(); iter.hasNext(); ) {
          tempterm = (String) iter.next();
          if (index.get(tempterm) != null) {
            tempmap = (HashMap) index.get(tempterm);
            // A term that still lists this docID without a catalogue entry keeps its weight;
            // the other terms are still processed.
            if (tempmap.containsKey(docID)) {
              System.err.println("JDBMTerMIndex.add: ignoring duplicate entry " +
                                 docID);
              continue;
            }
            tempmap.put(docID, new Double(docTerms.get(tempterm)));
          }
          else {
            tempmap = new HashMap();
            tempmap.put(docID, new Double(docTerms.get(tempterm)));
          }
          // The updated posting map is put back under its term after the old entry is removed, so
          // the table holds the new postings.
          index.remove(tempterm);
          index.put(tempterm, tempmap);
        }
        // The catalogue entry is always replaced with the latest description.
        catalogue.remove(docID);
        catalogue.put(docID, docTerms);
        System.out.println("JDBMTermIndex.add: Ende");
        return true;
      }
      catch (IOException e) {
        System.err.println("JDBMTermIndex: IOException cought:");
        e.printStackTrace();
        throw new TermIndexException(e.getMessage());
      }
    }
    else {
      System.err.println("JDBMTermIndex.add: docID and docTerms cannot " +
                         "be null!");
      return false;
    }
  }

  /**
   * Prints each catalogue entry as id=>(description), reading each value back by its key.
   */
  public void printCatalogue(){
    try {
      System.out.print("CATALOGUE ");
      JDBMEnumeration en = catalogue.keys();
      Object obj;
      for (; en.hasMoreElements(); ) {
        obj = en.nextElement();
        System.out.print("\n"+obj+"=>("+catalogue.get(obj)+")   ");
      }
      System.out.println();
    }
    catch (IOException e) {
      System.err.println("JDBMTermIndex: IOException cought:");
      e.printStackTrace();
      throw new TermIndexException(e.getMessage());
    }
  }

  /**
   * Prints each term with its posting map, one term per line.
   */
  public void printIndex(){
    try {
      System.out.print("INDEX ");
      JDBMEnumeration en = index.keys();
      Object obj;
      for (; en.hasMoreElements(); ) {
        obj = en.nextElement();
        System.out.print("\n"+obj+"=>("+index.get(obj)+")   ");
      }
      System.out.println();
    }
    catch (IOException e) {
      System.err.println("JDBMTermIndex: IOException cought:");
      e.printStackTrace();
      throw new TermIndexException(e.getMessage());
    }
  }
  
  public List getDocs(Description query) {
    return null;
  }

  /**
   * Returns null for an id with no catalogue entry; add relies on the same null test.
   */
  public Description getTerms(DocumentID docID) {
    try {
      return (Description) catalogue.get(docID);
    }
    catch (IOException e) {
      System.err.println("JDBMTermIndex: IOException cought:");
      e.printStackTrace();
      throw new TermIndexException(e.getMessage());
    }
  }

  // Maps every document containing at least one query term to its weights for those terms.
  public HashMap getDisjunctionMap(Description query) {
    if (query == null) {
      System.err.println("MemoryIndex: query cannot be null");
      return new HashMap();
    }
    if (query.isEmpty()) {
      System.err.println("MemoryIndex: query cannot be empty");
      return new HashMap();
    }
    else {
      // templatemap is never filled, so each document gets its own empty clone and no two
      // documents share a term map.
      HashMap templatemap = new HashMap();
      HashMap disjunctionmap = new HashMap();
      HashMap innerIndexMap = null;
      String queryterm = null;
      DocumentID docID = null;

      try {
        for (Iterator queryiter = query.keySet().iterator();
             queryiter.hasNext(); ) {
          queryterm = (String) queryiter.next();
          if (index.get(queryterm) != null) {
            innerIndexMap = (HashMap) index.get(queryterm);
            for (Iterator innerIndexMapIterator = innerIndexMap.keySet().
                 iterator();
                 innerIndexMapIterator.hasNext(); ) {
              docID = (DocumentID) innerIndexMapIterator.next();
              // A document already found under an earlier query term gets this term added to its
              // existing map. In main, the query {wort3, wort8} gives datei1 both terms and datei2
              // only wort3.
              if (disjunctionmap.containsKey(docID)) {
                ( (HashMap) disjunctionmap.get(docID)).put(queryterm,
                    ( (HashMap) index.get(queryterm)).get(docID));
              }
              else {
                disjunctionmap.put(docID, templatemap.clone());
                ( (HashMap) disjunctionmap.get(docID)).put(queryterm,
                    ( (HashMap) index.get(queryterm)).get(docID));
              }
            }
          }
        }

        return disjunctionmap;
      }
      catch (IOException e) {
        System.err.println("JDBMTermIndex: IOException cought:");
        e.printStackTrace();
        throw new TermIndexException(e.getMessage());
      }
    }
  }
  
  /**
   * Only documents sharing at least one query term are scored. The cosine is computed over full
   * descriptions from the catalogue, not just the shared terms. A null or empty query gives an
   * empty map.
   */
  public Map getDocsByCosine(Description query) {
    HashMap ret = new HashMap();
    HashMap disjunctionmap = this.getDisjunctionMap(query);
    try {
      // Only the candidate ids come from the disjunction map; each score uses the query's own
      // weights against the full catalogue description, and add writes that entry after posting
      // the terms.
      for (Iterator iter = disjunctionmap.keySet().iterator(); iter.hasNext(); ) {
        DocumentID docID = (DocumentID) iter.next();
        ret.put(docID,
            new Double(SimilarityFactory.getInstance().getSimilarityObject(
                "cosine").
                       sim(query, (Description) catalogue.get(docID))));
      }
      return ret;
    }
    catch (IOException e) {
      System.err.println("JDBMTermIndex: IOException cought:");
      e.printStackTrace();
      throw new TermIndexException(e.getMessage());
    }
  }

  /**
   * Computes dot(q,d) / (|q|·|d|) over maps whose values are Doubles. Null, empty, different-size
   * or different-key inputs throw an exception. Example: q={a=1,b=2} and d={a=3,b=4} give
   * 11/(√5·5) ≈ 0.984; an all-zero vector produces 0/0, which is NaN.
   */
  private double cosine(Map query, Map docvector) {
    if ( (query != null) && (docvector != null)) {
      if (query.isEmpty() || docvector.isEmpty()) {
        System.err.println("MemoryIndex: cannot calculate cosine " +
                           "similarity for empty vectors");
        throw new NullPointerException( (query.isEmpty() ? "query" : "docvector") +
                                        " cannot be empty!");
      }
      else {
        if (query.size() != docvector.size()) {
          System.err.println("MemoryIndex: query must be commensurate to the " +
                             "docvector!");
          throw new IllegalArgumentException(
              "MemoryIndex: query must be commensurate to the docvector!");
        }
        // With equal sizes already checked, the query keys equal the intersection only if both key
        // sets are identical.
        if (!query.keySet().equals(intersect( (Collection) query.keySet(),
            (Collection) docvector.keySet()))) {
          System.err.println("MemoryIndex: the keys of query and docvector " +
                             "must be equal (for now)!");
          throw new IllegalArgumentException(
              "MemoryIndex: the keys of query and docvector must be equal " +
              "(for now)!");
        }
        double cos = 0.0;
        double numerator = 0.0;
        double q_val = 0.0;
        double d_val = 0.0;
        double q_temp = 0.0;
        double d_temp = 0.0;
        for (Iterator iter = query.keySet().iterator(); iter.hasNext(); ) {
          Object key = iter.next();
          q_temp = ( (Double) query.get(key)).doubleValue();
          d_temp = ( (Double) docvector.get(key)).doubleValue();
          numerator += q_temp * d_temp;
          q_val += q_temp * q_temp;
          d_val += d_temp * d_temp;
        }
        cos = numerator / (Math.sqrt(q_val) * Math.sqrt(d_val));
        return cos;
      }
    }
    else {
      System.err.println("MemoryIndex: cannot calculate cosine " +
                         "similarity for null-objects!");
      throw new NullPointerException( (query == null ? "query" : "docvector") +
                                      " cannot be null!");
    }
  }

  /**
   * Scans the smaller collection and probes the larger with contains; equal sizes don't swap, so
   * the recursion goes at most one level deep.
   */
  private Set intersect(Collection set1, Collection set2) {
    if (set1.size() > set2.size()) {
      return intersect(set2, set1);
    }
    else {
      HashSet ret = new HashSet();
      Object obj = null;
      for (Iterator iter = set1.iterator(); iter.hasNext(); ) {
        obj = iter.next();
        if (set2.contains(obj))
          ret.add(obj);
      }
      return ret;
    }
  }

  /**
   * Argument order is irrelevant; both overloads keep the elements that the hashtable maps to a
   * non-null value.
   */
  private Set intersect(JDBMHashtable ht, Collection set) {
    return intersect(set, ht);
  }

  private Set intersect(Collection set, JDBMHashtable ht) {
    HashSet ret = new HashSet();
    Object obj = null;
    try {
      for (Iterator iter = set.iterator(); iter.hasNext(); ) {
        obj = iter.next();
        if (ht.get(obj) != null)
          ret.add(obj);
      }
      return ret;
    }
    catch (IOException e) {
      System.err.println("JDBMTermIndex: IOException cought:");
      e.printStackTrace();
      throw new TermIndexException(e.getMessage());
    }
  }

  /**
   * A null id is reported and ignored. Every term in the index is visited, not only this
   * document's terms, and the catalogue entry is deleted last.
   */
  public void remove(DocumentID id) {
    if (id == null) {
      System.err.println("JDBMTermIndex.remove: id cannot be null!");
      return;
    }
    HashMap tempmap = null;
    String tempterm = null;

    try {
      // Keys are copied first so the table is not changed while its key enumeration is still being
      // read.
      Vector terms = new Vector();
      for (JDBMEnumeration iter = this.index.keys(); iter.hasMoreElements(); ) {
        terms.add(iter.nextElement());
      }
      for (Iterator iter = terms.iterator(); iter.hasNext(); ) {
        tempterm = (String) iter.next();
        tempmap = (HashMap) index.get(tempterm);
        tempmap.remove(id);
        // Terms left without postings are dropped; the others are written back without the id.
        if (tempmap.isEmpty()) {
          index.remove(tempterm);
        }
        else {
          index.remove(tempterm);
          index.put(tempterm, tempmap);
        }
      }
      catalogue.remove(id);
    }
    catch (IOException e) {
      System.err.println("JDBMTermIndex.remove: IOException cought:");
      e.printStackTrace();
      throw new TermIndexException(e.getMessage());
    }
  }

  public String toString() {
    return index.toString();
  }

  /**
   * Adds two documents that share wort1 to wort3, prints both tables, queries wort3 and wort8,
   * then removes the second document, which id now refers to, and prints again.
   */
  public static void main(String[] argv) throws IOException {
    JDBMTermIndex ti = new JDBMTermIndex("index", "katalog",true);
    ti.mode = 0;
    Description terms = new Description();

    terms.put("wort1", new Double(1.30));
    terms.put("wort2", new Double(2.60));
    terms.put("wort3", new Double(3.90));
    terms.put("wort4", new Double(4.12));
    terms.put("wort5", new Double(5.15));
    terms.put("wort6", new Double(6.18));
    terms.put("wort7", new Double(7.21));
    terms.put("wort8", new Double(8.24));

    DocumentID id = new DocumentID("datei1", 12345, 123, "1234hash", "");
    ti.add(id, terms);
    terms = null;
    terms = new Description();
    terms.put("wort1", new Double(10));
    terms.put("wort2", new Double(20));
    terms.put("wort3", new Double(30));
    terms.put("wort10", new Double(100));
    terms.put("wort20", new Double(200));
    terms.put("wort30", new Double(300));

    id = new DocumentID("datei2", 12345, 123, "5678hash", "");
    ti.add(id, terms);
    System.out.println(" index: "+ti.index);
    ti.printIndex();
    System.out.println(" katalog: "+ti.catalogue);
    ti.printCatalogue();
    Description desc = new Description();
    desc.put("wort3", new Integer(1));
    desc.put("wort8", new Integer(1));
    System.out.println("MAP: "+ti.getDisjunctionMap(desc));
    System.out.println("cos: "+ti.getDocsByCosine(desc));
    ti.remove(id);
    System.out.println(" entferne "+id);
    System.out.println(" index: "+ti.index);
    ti.printIndex();
    System.out.println(" katalog: "+ti.catalogue);
    ti.printCatalogue();
  }

  public Set getAllDocIDs() {
    return null;
  }

  public boolean contains(DocumentID id) {
    return false;
  }

  public void load(String filename) {
  }

  public void save(String filename) {
  }
}
