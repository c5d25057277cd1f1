package de.elbevia.text.docs;

import de.elbevia.text.description.Description;
import de.elbevia.text.description.SimilarityFactory;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.apache.log4j.Logger;

/** MemoryIndex ist eine 'Klasse' , die einen invertierten Index im
	 Hauptspeicher verwaltet.
	
	 Das Datenformat der Hauptklasse ist:

	 privat Map index;
	 Der String "kata" verweist auf eine Map {
	 file1=0.75, file2=0.16 }, das Double ist der Index
	 privat Map catalogue;
	 Die DocumentID "file1" verweist auf die vom Doc.Analyser erzeugte
	 Description {
	 kata=0.6,
	 kot=0.4 }, das Double ist der Index
	 */

public class MemoryIndex implements IndexInterface {
	
	/**
	 * Inverted index: each term maps to the documents containing it, and each document maps to
	 * that term's weight, taken from the document's Description.
	 */
	private Map<String, HashMap<DocumentID, Double> > index;
	/**
	 * Forward direction of the same data: each document maps to its full Description. add and
	 * remove keep this map and the index in step.
	 */
	private Map<DocumentID, Description> catalogue;
	public int mode = 0;
  protected Logger logger = Logger.getLogger(getClass());

	/** Konstruktor. Es muss sowohl eine Map fuer den index, als auch eine
		Map fuer den katalog erzeugt werden */
	
	public MemoryIndex() {
    logger.debug("initializing termindex: memoryindex");
		// gehen wir mal von der klassen-internen datenstruktur aus, ansonsten
		// muessen wir halt die konstruktoren von Desc und DocumentID
		// anpassen.
		this.index = new HashMap<String, HashMap<DocumentID, Double> >();
		this.catalogue = new HashMap<DocumentID, Description>();
	}
	
	/** Fuegt als Parameter uebergebene Description unter der als Parameter
		uebergebenen DocumentID aufgefuehrten Datei mit allen darin
		enthaltenen Begriffen im index und dem katalog ein.
		Falls DocumentID und/oder Description null sein sollten,
		wird eine Ausnahme geworfen.
		Falls die Datei bereits im index auftauchen sollte
		wird auch eine Ausnahme geworfen...
	*/
	
	public boolean add (DocumentID docID, Description docTerms) {
		
		// Both arguments are needed, because every term of docTerms is stored under docID.
		if (docTerms==null || docID==null) {
      throw new TermIndexException("MemoryIndex.add: docTerms and docID cannot be null!");
		}
		
		HashMap<DocumentID, Double> tempmap = null;
		for (String tempterm : docTerms.keySet()) {
      if (this.index.containsKey (tempterm)) {
        tempmap = this.index.get (tempterm);
        // A document already listed under this term is rejected. Terms handled earlier in this
        // loop have already been entered under docID by this point.
        if (tempmap.containsKey(docID)) {
          throw new RuntimeException ("duplicate entry '" + docID + "' added to index!");
        }
        // The weight stored is the one the Description gives this term, so index.get(t).get(d)
        // equals catalogue.get(d).get(t).
        tempmap.put (docID, new Double (docTerms.get (tempterm)));
      } 
      else {
        tempmap = new HashMap<DocumentID, Double>();
        tempmap.put (docID, new Double (docTerms.get (tempterm)));
      }
      // For an existing term this puts back the same map. It only has an effect for a term seen
      // for the first time.
      this.index.put(tempterm, tempmap);
		}
    
		// The catalogue keeps the Description that was passed in, not a copy.
		this.catalogue.put (docID, docTerms);
		
		
		return true;
	}

	public void printCatalogue () {
		System.out.print ("CATALOGUE ");
		Iterator iter = catalogue.keySet().iterator();
		Object obj;
		while (iter.hasNext()) {
			obj = iter.next();
			System.out.print ( "\n" + obj + "=>(" + catalogue.get(obj) + ")");
		}
		
		System.out.println ();
	}
	
	public void printIndex() {
		System.out.print ("INDEX ");
		Iterator iter = index.keySet().iterator();
		Object obj;
		while (iter.hasNext()) {
			obj = iter.next();
			System.out.print ( "\n" + obj + "=>(" + index.get(obj) + ")");
		}
		
		System.out.println ();
	}

	public List getDocs(Description query) {
		return null;
	}

	public Description getTerms(DocumentID docID) {
		return catalogue.get(docID);
	}
	
	/** Liefert fuer jedes Dokument, das mindestens einen der Begriffe der
		Query enthaelt, eine Map der gefundenen Begriffe auf ihre Gewichte
		im invertierten Index.
	*/
	
	public HashMap getDisjunctionMap (Description query) {
		// A null or empty query matches no document, so it yields an empty map.
		if (query == null) {
			System.err.println("MemoryIndex: query cannot be null");
			return new HashMap();
		}		
		if (query.isEmpty()) {
			System.err.println("MemoryIndex: query cannot be empty");
			return new HashMap();
		}
		// erstmal ein Template bauen und dieses bei jedem neuen Eintrag
		// durch 'clone' uebertragen
		
		HashMap templatemap = new HashMap();	// ist nur ein Template fuer das Kopieren
		HashMap disjunctionmap = new HashMap();
		HashMap<DocumentID, Double> innerIndexMap = null;
		String queryterm = null;
		DocumentID docID = null;
		
		Iterator queryiter = query.keySet().iterator();
		while (queryiter.hasNext()) {
			queryterm = (String) queryiter.next();
			if (index.containsKey (queryterm)) {
				innerIndexMap = index.get (queryterm);
				Iterator innerIndexMapIterator = innerIndexMap.keySet().iterator();
				// docID ist ein Key aus dem Map.... und wird zum Key des disjunction Maps
				while (innerIndexMapIterator.hasNext()) {
					docID = (DocumentID) innerIndexMapIterator.next();
					// The result is grouped by document. Each document maps to the query terms it
					// contains and the index weight of each term.
					if ( disjunctionmap.containsKey (docID) ) {
						
						((HashMap)disjunctionmap.get (docID)).put ( queryterm, index.get (queryterm).get(docID) );
					}
					else {	// docID ist noch nicht im disjunctionmap vorhanden
						// Cloning the empty template gives each document its own fresh inner map,
						// so documents never share term entries.
						disjunctionmap.put ( docID, templatemap.clone() );	// erstelle einen neuen Eintrag
						((HashMap)disjunctionmap.get (docID)).put ( queryterm, index.get (queryterm).get(docID) );
					}
				} // while docIDs
			} // if exists in index
		} // while queryterms
		
		return disjunctionmap;
	}
	
	
	
	/** Liefert ein Map, das in bezug auf die uebergebene Query das "Ranking"
		der zugeordneten Dokumente enthaelt.
	*/
	
	public Map getDocsByCosine(Description query){
		HashMap ret = new HashMap();
		// erst mal die Disjunktion erzeugen....
		
		HashMap disjunctionmap = this.getDisjunctionMap(query);
		
		Iterator iter = disjunctionmap.keySet().iterator();
		DocumentID docID = null;
		
		while ( iter.hasNext() ) {
			docID = (DocumentID) iter.next();
			// The score is computed against the document's full stored Description from the
			// catalogue, not only the matched terms. Only documents sharing at least one term with
			// the query get a score.
			ret.put ( docID, new Double ( SimilarityFactory.getInstance().getSimilarityObject ("cosine").sim( query, catalogue.get(docID) ) )   );
		}
		
		return ret;
	} // Map getDocsByCosine
	
	public double cosine (Map query, Map docvector) {
		
		if (query==null||docvector==null) {
			System.err.println ("MemoryIndex: cannot calculate cosine similarity for null-objects!");
			throw new NullPointerException ((query==null?"query":"docvector") + " cannot be null!");
		}
		if (query.isEmpty() || docvector.isEmpty()) {
			System.err.println ("MemoryIndex: cannot calculate cosine similarity for empty vectors");
			throw new NullPointerException ((query.isEmpty()?"query":"docvector") + " cannot be empty!");
		}
		// Vectors of different sizes are rejected before the key check. Together the two checks
		// require identical key sets.
		if ( query.size() != docvector.size() ) {	// nur Vektoren gleicher Groesse sind erlaubt
			System.err.println ("MemoryIndex: query must be commensurate to the docvector!");
			throw new IllegalArgumentException ("MemoryIndex: query must be commensurate to the docvector!");
		}
		// Since the sizes are equal, the keys match exactly when their intersection equals the
		// query's key set.
		if ( query.keySet().equals( intersect(query.keySet(), docvector.keySet() ) ) == false) {	
			// wer keine gleichen keys hat, stirbt so lang wie die Ausfuehrung dauert
			System.err.println ("MemoryIndex: the keys of query and docvector must be equal (for now)!");
			throw new IllegalArgumentException ("MemoryIndex: the keys of query and docvector must be equal (for now)!");
		}
		double cos = 0;
		double numerator=0, q_val = 0, d_val = 0;
		// Skalarprodukt und Quadratsummen beider Vektoren
		Iterator iter = query.keySet().iterator();
		
		Object key=null;
		double q_temp=0, d_temp=0;
		while ( iter.hasNext() ) {
			key = iter.next();
			q_temp = ((Number) query.get(key)).doubleValue();
			d_temp = ((Number) docvector.get(key)).doubleValue();
			numerator += q_temp * d_temp;
			q_val += q_temp * q_temp;
			d_val += d_temp * d_temp;
		} // while gleiche Schluessel im Terme-Vektor vs. Dokument-Vektor
		
		// For example, query {a=1,b=2} and doc {a=2,b=1} give a numerator of 4 and a denominator
		// of sqrt(5)*sqrt(5)=5, so cos=0.8. If all values in one vector are zero, this divides
		// zero by zero and returns NaN.
		cos = ( numerator ) / (Math.sqrt(q_val) * Math.sqrt(d_val)); 
		
		return cos;
	}
	
	/** Berechnet die Intersection zweier uebergebener Sets.
	*/
	
	private Set intersect(Collection set1, Collection set2) {
		// This swaps the arguments so that the loop runs over the smaller collection and does the
		// contains lookups in the larger one.
		if ( set1.size() > set2.size() ) return intersect (set2, set1);
		// jetzt haben wir sichergestellt, das das erste Set das kleinere ist
		HashSet ret = new HashSet();
		
		Object obj = null;
		Iterator iter = set1.iterator();
		
		while ( iter.hasNext() ) {
			obj = iter.next();
			if ( set2.contains(obj) ) ret.add (obj);
		}
		
		return ret;
	}
	
	/**
		 Löscht alle Objekte des unter dieser DocumentID
		 eingetragenen Eintrages im index und im katalog.
		 Falls keine DocumentID uebergeben wurde,
		 wird nichts passieren. 
	 */
	
	public void remove(DocumentID id) {
		
		if (id==null) {
			System.err.println("MemoryIndex.remove: id cannot be null!");
			return;
		}
		// Terms whose document list becomes empty are collected here and removed after the loop.
		// Removing them from index while iterating its keySet would throw
		// ConcurrentModificationException.
		LinkedList emptylist = new LinkedList();
		HashMap tempmap=null;
		String tempterm=null;
		Iterator iter = index.keySet().iterator();
		while (iter.hasNext()) {
			tempterm = (String) iter.next();
			
			tempmap = this.index.get (tempterm);

			// Every term is visited because the index cannot tell which terms a document has
			// without the catalogue.
			tempmap.remove (id);
			
			if ( tempmap.isEmpty() ) emptylist.add (tempterm);
			
		}
		
		// hier loeschen wir 'leere' Terme im index
		iter = emptylist.iterator();
		while (iter.hasNext()) 
			index.remove (iter.next());
		
		catalogue.remove(id);
	}
	
	@Override
	public String toString() {
		return index.toString();
	}
	
	
	/**
		 Testroutine zum Check der wichtigsten Methoden der Klasse
	 */
	public static void main (String[]argv) {
		MemoryIndex ti = new MemoryIndex();
		ti.mode=0;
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
		ti.add (id, terms);
		
		terms=null;
		terms = new Description();
		
		terms.put ("wort1", 10D);
		terms.put ("wort2", 20D);
		terms.put ("wort3", 30D);
		terms.put ("wort10", 100D);
		terms.put ("wort20", 200D);
		terms.put ("wort30", 300D);
		
		id = new DocumentID ("datei2", 11111, 123L, "5678hash", "");
		ti.add (id, terms);
		
		System.out.println ( " index: "+ti.index);
		ti.printIndex();
		System.out.println ( " katalog: "+ti.catalogue);
		ti.printCatalogue();
		
		Description desc = new Description();
		desc.put ("wort3", Integer.valueOf (1));
		desc.put ("wort8", Integer.valueOf (1));
		
		System.out.println ("MAP: " + ti.getDisjunctionMap (desc) );
		System.out.println ("cos: " + ti.getDocsByCosine (desc) );
		
		ti.remove(id);
		
		System.out.println (" entferne " + id);
		
		System.out.println ( " index: "+ti.index);
		ti.printIndex();
		System.out.println ( " katalog: "+ti.catalogue);
		ti.printCatalogue();
		
		String filename="./DELETEME.gz";
		System.out.println ("speichere index in '" + filename + "'");
		ti.save (filename);
		System.out.println ("lese index aus '" + filename + "'");
		ti.load (filename);
		
		System.out.println ( " index: "+ti.index);
		ti.printIndex();
		System.out.println ( " katalog: "+ti.catalogue);
		ti.printCatalogue();
		
	}

	public Set<DocumentID> getAllDocIDs() {
		throw new TermIndexException("NOT IMPLEMENTED YET!");
	}

	public boolean contains(DocumentID id) {
		return false;
	}

	/** loads this index from a specified filename.
	 * 
	 */
	@SuppressWarnings("unchecked")
	public void load(String filename) {
		try {
			ObjectInputStream ois = new ObjectInputStream(new GZIPInputStream(new FileInputStream(filename)));
			// The objects are read in the same order save writes them: index, then catalogue, then
			// mode. Both methods must change together.
			this.index = (Map<String, HashMap<DocumentID, Double> >) ois.readObject();
			this.catalogue = (Map<DocumentID, Description>) ois.readObject();
			this.mode = ois.readInt();
			ois.close();
			System.err.println("MemoryIndex: Index erfolgreich eingeladen.... "+index.size()+ " Indexterme, " + catalogue.size() + " Katalogeintr\u00e4ge.");
		} catch (FileNotFoundException e) {
			throw new TermIndexException(e);
		} catch (IOException e) {
			throw new TermIndexException(e);
		} catch (ClassNotFoundException e) {
			throw new TermIndexException(e);
		}
		
	}

	public void save(String filename) {
		try {
			// The file is a GZIP-compressed Java serialization stream, so keys and values must be
			// Serializable.
			ObjectOutputStream oos = new ObjectOutputStream(new GZIPOutputStream(new FileOutputStream(filename)));
			oos.writeObject(this.index);
			oos.writeObject(this.catalogue);
			oos.writeInt(this.mode);
			oos.flush();
			oos.close();
			System.err.println("MemoryIndex: Index erfolgreich geschrieben... "+index.size()+ " Indexterme, " + catalogue.size() + " Katalogeintr\u00e4ge.");
		} catch (FileNotFoundException e) {
			throw new TermIndexException(e);
		} catch (IOException e) {
			throw new TermIndexException(e);
		}
	}
	
} // MemoryIndex
