/*
 * Keeps an inverted index and a document catalogue in two Berkeley DB databases, each wrapped in a
 * StoredMap of string keys to string values. The index maps each term to a Java-serialized HashMap
 * from document-ID string to that document's Double weight. The catalogue maps each document-ID
 * string to its serialized Description. Serialized bytes become strings through ISO8859-1, which
 * turns each byte into one char and back. add and remove keep both maps in step, getDisjunctionMap
 * reads the index for the query terms, and getDocsByCosine scores each hit against the description
 * read back from the catalogue.
 */
package de.elbevia.text.docs;

import com.sleepycat.bind.tuple.StringBinding;
import com.sleepycat.collections.StoredMap;
import com.sleepycat.je.Database;
import com.sleepycat.je.DatabaseConfig;
import com.sleepycat.je.DatabaseException;
import com.sleepycat.je.Environment;
import com.sleepycat.je.EnvironmentConfig;

import de.elbevia.text.description.Description;
import de.elbevia.text.description.SimilarityFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class BerkeleyIndex implements IndexInterface {
	
	/**
	 * Term to serialized HashMap of docID string to Double weight, stored as ENCODING text.
	 */
	private StoredMap index = null;
	/**
	 * DocumentID string to the serialized Description of that document.
	 */
	private StoredMap catalogue = null;
	/**
	 * Passed to EnvironmentConfig.setCacheSize as the environment's cache size in bytes.
	 */
	private int cacheSize = 100000;
	private Database indexdb;
	private Database cataloguedb;
	private Environment env;
	/**
	 * Used both when bytes are turned into stored strings and when they are read back, so entries
	 * stay readable only with the same charset.
	 */
	public String ENCODING = "ISO8859-1";
	
	public BerkeleyIndex() {
		// Opens or creates the environment in the relative directory data/indexer, resolved
		// against the working directory.
		init("data/indexer");
	}
	
	private void init(String envHome) {
		try {
			EnvironmentConfig envConfig = new EnvironmentConfig();
			// Non-transactional environment, which is why openDatabase below gets a null
			// transaction.
			envConfig.setTransactional(false);
			envConfig.setAllowCreate(true);
			envConfig.setCacheSize(cacheSize);
			env = new Environment(new File(envHome), envConfig);
			env.cleanLog();
			
			DatabaseConfig dbconf = new DatabaseConfig();
			dbconf.setAllowCreate(true); // wenn berkeleydb nicht da is, wird eine angelegt
			
			indexdb = env.openDatabase(null, "index", dbconf);
			// The final true makes the StoredMap writable.
			index = new StoredMap(indexdb, new StringBinding(), new StringBinding(), true);
			
			cataloguedb = env.openDatabase(null, "catalogue", dbconf);
			catalogue = new StoredMap(cataloguedb, new StringBinding(), new StringBinding(), true);
			env.cleanLog();
		} catch (DatabaseException dbe) {
			System.err.println("BerkeleyIndex: DatabaseException cought in constructor:\n");
			dbe.printStackTrace();
			// Any database error during setup is rethrown unchecked, so no half-built index object
			// is returned.
			throw new BerkeleyIndexException(dbe.getMessage());
		}
	}
	
	
	/**
	 * Returns false without changes on null input; otherwise merges each term's weight into that
	 * term's posting map, stores the description in the catalogue and returns true.
	 */
	public boolean add(DocumentID documentID, Description docTerms) {
		if (docTerms == null || documentID == null) {
			System.err.println("BerkeleyIndex.add(): docID and docTerms cannot be null!");
			return false;
		}
		// A document indexed before is removed first, so none of its old terms or weights stay.
		if (contains(documentID))
			remove(documentID);
		String docID = documentID.toString();
		// One buffer serves every serialization in this call; each use resets it first so earlier
		// bytes are not carried over.
		ByteArrayOutputStream sw = new ByteArrayOutputStream();
		String tempterm = null;
		HashMap tempmap = null;
		Iterator iter = docTerms.keySet().iterator();
		while (iter.hasNext()) { // for every term t in d do
			tempterm = (String) iter.next();
			if (index.get(tempterm) != null) {
				try { // objectstream i -> string i -> map
					// Turns the stored string back into the original bytes with ENCODING, then
					// deserializes the posting map.
					ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(((String) index.get(tempterm)).getBytes(ENCODING)));
					tempmap = (HashMap) ois.readObject();
					ois.close();
					ois = null;
				} catch (EOFException eofe) {
					throw new BerkeleyIndexException(eofe.getMessage());
				} catch (IOException ioe) {
					ioe.printStackTrace();
					throw new BerkeleyIndexException(ioe.getMessage());
				} catch (ClassNotFoundException cnfe) {
					throw new BerkeleyIndexException(cnfe.getMessage());
				}
				// A document still listed for a term without a catalogue entry keeps its old
				// weight.
				if (tempmap.containsKey(docID)) { // if d is in MAP(t) do
					continue; // continue
				} else { // else append d to MAP(t)
					// Example from main: after datei1 and datei2 are added, the wort3 entry maps
					// their two docID strings to 3.9 and 30.0.
					tempmap.put(docID, new Double(docTerms.get(tempterm)));
				}
			} else { // else create empty MAP(t)
				// First document for this term: a fresh map holding only this document's weight.
				tempmap = new HashMap();
				tempmap.put(docID, new Double(docTerms.get(tempterm)));
			}
			index.remove(tempterm);
			
			// inline-converting map -> objectstream -> string m)
			ObjectOutputStream oos = null;
			sw.reset();
			try {
				oos = new ObjectOutputStream(sw);
				oos.writeObject(tempmap);
				oos.close();
				oos = null;
			} catch (IOException e) {
				throw new BerkeleyIndexException(e.getMessage());
			}
			try {
				// Stores the serialized map as a string whose chars are the raw bytes under
				// ENCODING.
				index.put(tempterm, sw.toString(ENCODING)); // String
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				throw new BerkeleyIndexException(e.getMessage());
			}
		}
		
		// The catalogue entry is written only for a document not stored yet; a document added
		// again was removed above, so its new description is stored.
		if (!catalogue.containsKey(docID)) { // wenn d nicht in KT dann append zu KT
			catalogue.remove(docID);
			
			sw.reset(); // hier wird DocTermsMap -> string g(d)
			ObjectOutputStream oos = null;
			try {
				oos = new ObjectOutputStream(sw);
				// The whole Description is serialized, so getTerms gets back every term and
				// weight.
				oos.writeObject(docTerms);
				oos.close();
				oos = null;
			} catch (IOException e) {
				throw new BerkeleyIndexException(e.getMessage());
			}
			try {
				catalogue.put(docID, sw.toString(ENCODING));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				throw new BerkeleyIndexException(e.getMessage());
			}
		}
		return true;
	}

	/**
	 * Always throws the unchecked BerkeleyIndexException; ranked retrieval goes through
	 * getDocsByCosine.
	 */
	public List<Document> getDocs(Description query) {
		throw new BerkeleyIndexException("method not implemented yet!");
	}


	/**
	 * Returns null for an ID missing from the catalogue: the null entry makes getBytes throw a
	 * NullPointerException, which is logged and swallowed.
	 */
	public Description getTerms(DocumentID documentID) {
		String docID = documentID.toString();
		Description ret = null;
		try {
			ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(((String) catalogue.get(docID)).getBytes(ENCODING)));
			ret = (Description) ois.readObject();
			ois.close();
			ois = null;
		} catch (NullPointerException e) {
			System.err.println("NullPointerException while trying to get Terms of " + documentID.getFileName());
		} catch (IOException e) {
			throw new BerkeleyIndexException(e.getMessage());
		} catch (ClassNotFoundException e) {
			throw new BerkeleyIndexException(e.getMessage());
		}
		return ret;
	}

	/**
	 * Scans every term in the index, not just this document's terms, drops the document from each
	 * posting map, deletes terms left with no documents, rewrites the rest and finally deletes the
	 * catalogue entry.
	 */
	public void remove(DocumentID documentId) {
		if (documentId == null) {
			System.err.println("BerkeleyIndex.remove: documentId cannot be null!");
			return;
		}
		HashMap tempmap = null;
		String tempterm = null;
		String id = documentId.toString();
		
		try {
			for (Iterator iter=index.keySet().iterator(); iter.hasNext(); ) {
				tempterm = (String) iter.next();
				ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(((String) index.get(tempterm)).getBytes(ENCODING)));
				tempmap = (HashMap) ois.readObject();
				ois.close();
				tempmap.remove(id);
				// Example from main: removing datei3 deletes uniqwort outright, while wort3 keeps
				// its entries for datei1 and datei2.
				if (tempmap.isEmpty()) { // durch potentielle removes, kann Map leer sein, dann direkt kp.remove(termN)
					index.remove(tempterm);
				} else { // ansonsten die leicht veraenderte Map schreiben
					index.remove(tempterm);
					// inline-converting map -> objectstream -> string m)
					ObjectOutputStream oos = null;
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					try {
						oos = new ObjectOutputStream(baos);
						oos.writeObject(tempmap);
						oos.close();
						oos = null;
					} catch (IOException e) {
						throw new BerkeleyIndexException(e.getMessage());
					}
					// toString(ENCODING) can throw UnsupportedEncodingException, an IOException
					// handled by the catch below.
					index.put(tempterm, baos.toString(ENCODING));
				}
			}
			catalogue.remove(id);
		} catch (ClassNotFoundException e) {
			System.err.println("BerkeleyIndex.remove: ClassNotFoundException cought:");
			e.printStackTrace();
			throw new BerkeleyIndexException(e.getMessage());
		} catch (IOException e) {
			System.err.println("BerkeleyIndex.remove: IOException cought:");
			e.printStackTrace();
			throw new BerkeleyIndexException(e.getMessage());
		}
	}

	/**
	 * methode berechnet zu einer query den disjunction-Vector 
	 * und returnuert als ergebnis eine Map (und NICHT nur die DocumentIDs) 
	 * @return Disjunction-Vektor für alle Dokumente, die mindestens ein Query-Wort enthalten 
	 */
	public HashMap getDisjunctionMap(Description query) {  
		// A null or empty query matches no document, so it yields an empty map.
		if (query == null) {
			System.err.println("BerkeleyIndex: query cannot be null");
			return new HashMap();
		}
		if (query.isEmpty()) {
			System.err.println("BerkeleyIndex: query cannot be empty");
			return new HashMap();
		}
		// Result maps each docID string that has at least one query term to a map of query term to
		// that document's stored weight; the query's own weights are not used. With main's query
		// wort3, wort10, wort1, datei2 gets all three terms and datei3 only wort3.
		HashMap templatemap = new HashMap();
		HashMap disjunctionmap = new HashMap();
		HashMap innerIndexMap = null;
		String queryterm = null;
		ObjectInputStream ois = null;
		
		try {
			for (Iterator queryiter=query.keySet().iterator(); queryiter.hasNext();) { // for each term in query  do
				queryterm = (String) queryiter.next();
				if (index.get(queryterm) != null) { // if terms is in IndexDB
					ois = new ObjectInputStream(new ByteArrayInputStream(	((String) index.get(queryterm)).getBytes(ENCODING)));
					innerIndexMap = (HashMap) ois.readObject(); // val = map von docID auf boost
					ois.close();
					ois = null;
					
					for (Iterator innerIndexMapIterator = innerIndexMap.keySet().iterator(); innerIndexMapIterator.hasNext(); ) { // for each collection-docid do 
						String docIDStr = (String) innerIndexMapIterator.next();
						if (disjunctionmap.containsKey(docIDStr) == false) { // wenn key noch nicht drin ist
							// Each document gets its own clone of the empty template, so terms
							// added for one document never appear in another's map.
							disjunctionmap.put(docIDStr, templatemap.clone()); // neuen key einfuegen und geklonte map hinzufuegen
							ois = new ObjectInputStream(new ByteArrayInputStream(	((String) index.get(queryterm)).getBytes(ENCODING)));
							HashMap tempMap = (HashMap) ois.readObject();
							ois.close();
							ois = null;
							((HashMap)disjunctionmap.get(docIDStr)).put(queryterm, tempMap.get(docIDStr));
						} else { // wenn key schon vorhanden, dann in besagter map nur aktuellen eintrag hinzufuegen
							ois = new ObjectInputStream(new ByteArrayInputStream(	((String) index.get(queryterm)).getBytes(ENCODING)));
							HashMap tempMap = (HashMap) ois.readObject();
							ois.close();
							ois = null;
							((HashMap)disjunctionmap.get(docIDStr)).put(queryterm, tempMap.get(docIDStr));
						}
					}
				}
			}
		} catch (IOException e) {
			throw new BerkeleyIndexException(e.getMessage());
		} catch (ClassNotFoundException e) {
			throw new BerkeleyIndexException(e.getMessage());
		}
		return disjunctionmap;
	}

	/**
	 * Scores only documents sharing a term with the query. Each docID string from
	 * getDisjunctionMap is parsed back into a DocumentID, its description is read from the
	 * catalogue, and the registered cosine measure compares it with the query.
	 */
	public Map<DocumentID, Double> getDocsByCosine(Description query) {
		DocumentID docID;
		Map<DocumentID, Double> ret = new HashMap<DocumentID, Double>();
		// A null or empty query gives an empty disjunction map and so an empty result.
		HashMap disjunctionmap = getDisjunctionMap(query); // OR-funktion
		
		for (Iterator iter = disjunctionmap.keySet().iterator(); iter.hasNext();) { 
			// Index keys are DocumentID.toString output, so the parsing constructor rebuilds the
			// full ID including its length.
			docID = new DocumentID((String) iter.next()); // (key = docids)
				// DocumentID equality and hashing use only the hash field, so IDs with equal
				// hashes share one result entry.
				ret.put(docID, new Double(SimilarityFactory.getInstance().getSimilarityObject("cosine").sim(
										query,
										getTerms(docID))));
		} // for disjunctionmap
		return ret;
	}


	/**
	 * Prints the index and then the catalogue to standard output.
	 */
	public void listContent() {
		listIndex();
		listCatalogue();
	}

	public void listIndex() {
		try {
			// Keys are copied into an array first; each value is then fetched and deserialized for
			// printing.
			Object[] keys = index.keySet().toArray();
			System.out.print("\nINDEX: ");
			for (int i=0; i<keys.length; i++) {
				System.out.print("\n" + keys[i] + ":\t");
				ObjectInputStream ois = new ObjectInputStream(	new ByteArrayInputStream(	((String)index.get(keys[i].toString())).getBytes(ENCODING)));
				HashMap tempMap = (HashMap) ois.readObject();
				ois.close();
				ois = null;
				System.out.print(tempMap + "  ");
			}
			System.out.println();
		} catch (IOException e) {
			throw new BerkeleyIndexException(e.getMessage());
		} catch (ClassNotFoundException e) {
			throw new BerkeleyIndexException(e.getMessage());
		}
	}

	/**
	 * Built from catalogue keys, so a document is listed only once its description is stored.
	 */
	public Set<DocumentID> getAllDocIDs() {
		HashSet<DocumentID> ret = new HashSet<DocumentID>();
		for (Iterator iter=catalogue.keySet().iterator(); iter.hasNext(); ) {
			ret.add(new DocumentID((String) iter.next()));
		}
		return ret;
	}
	
	public void listCatalogue() {
		try {
			Object[] keys = catalogue.keySet().toArray();
			System.out.print("\nCATALOGUE: ");
			for (int i=0; i<keys.length; i++) {
				System.out.print("\n" + keys[i] + ":\t");
				ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(((String)catalogue.get(keys[i].toString())).getBytes(ENCODING)));
				Description tempDesc = (Description) ois.readObject();
				ois.close();
				ois = null;
				System.out.print(tempDesc + "  ");
			}
			System.out.println();
		} catch (IOException e) {
			throw new BerkeleyIndexException(e.getMessage());
		} catch (ClassNotFoundException e) {
			throw new BerkeleyIndexException(e.getMessage());
		}
	}

	/**
	 * Membership is decided by the catalogue alone; a document present only in the index counts as
	 * absent.
	 */
	public boolean contains(DocumentID id) {
		return catalogue.containsKey(id.toString());
	}


	/**
	 * Both do nothing; the data lives in the environment opened by the constructor.
	 */
	public void load(String filename) {}

	public void save(String filename) {}

	
	/**
	 * Demo against data/indexer: adds three documents, prints the disjunction map and cosine
	 * scores for a three-term query, lists the contents, removes the last document and lists them
	 * again.
	 */
	public static void main (String[]argv) {
		final BerkeleyIndex ti = new BerkeleyIndex();
		Description terms;
		DocumentID id;
		
		/**** entries ****/
		terms = new Description();
		terms.put("wort1", 1.3);
		terms.put("wort2", 2.6);
		terms.put("wort3", 3.9);
		terms.put("wort4", 4.12);
		terms.put("wort5", 5.15);
		terms.put("wort6", 6.18);
		terms.put("wort7", 7.21);
		terms.put("wort8", 8.24);
		
		// 33333 becomes the peer ID and 6464L the timestamp; this five-argument constructor leaves
		// the length at 0.
		id = new DocumentID("datei1 foo baer bla bas", 33333, 6464L, "1234hash67890", "peer-one");  
		ti.add(id, terms);
		
		terms = null;
		terms = new Description();
		terms.put("wort1", 10.0);
		terms.put("wort2", 20.0);
		terms.put("wort3", 30.0);
		terms.put("wort10", 100.0);
		terms.put("wort20", 200.0);
		terms.put("wort30", 300.0);
		id = new DocumentID("datei2", 11111, 111L, "5678hash", "peer-two"); 
		ti.add(id, terms);
		
		terms = null;
		terms = new Description();
		terms.put("uniqwort", 44d);
		terms.put("wort3", 5);
		id = new DocumentID("datei3", 22222, 222L, "0000hash", "peer-three");
		ti.add(id, terms);
		
		/**** now test the shit ****/
		Description desc;
		desc = new Description();
		desc.put("wort3", 1);
		desc.put("wort10", 1);
		desc.put("wort1", 1);
		
		System.out.println("MAP: " + ti.getDisjunctionMap(desc));
		
		System.out.println("cos: " + ti.getDocsByCosine(desc));
		
		ti.listContent();
		
		// id still refers to datei3, the last one added, so only that document is removed.
		ti.remove(id);
		
		ti.listContent();
		System.out.println("test done");
	}

}
