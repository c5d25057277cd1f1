package de.elbevia.text;

import de.elbevia.text.description.Description;
import de.elbevia.text.docs.Document;
import de.elbevia.text.docs.DocumentID;
import de.elbevia.text.neighbours.Neighbour;

import java.util.Set;
import java.util.SortedMap;
import java.util.SortedSet;
import java.util.Vector;

/**
 * Contract for the text component: storing documents, searching, forwarding queries to neighbours
 * and limiting neighbours by group.
 */
public interface TextAnalysatorInterface {

	//**************************************************************************************
	// Dokumente
	//**************************************************************************************	
	/**
	 * Bei einem "add" mit einer DocumentID wird ein neues Dokument erzeugt.
	 * Bei einem "readd" wird die ein altes Dokument neu hinzugefügt.
	 * Dieses Dokument wird in das Korpus mit einbezogen (nicht aber in die Suche nach Cluster).
	 * Zurückgegeben wird ein boolean für success.
	 * Bei erneuter Einfügung mit gleicher ID wird false zurückgegeben.
	 */
	public boolean readd (Document doc);
	/**
	 * Returns false when a document with the same ID was already added.
	 */
	public boolean add (DocumentID id, String text);
	public boolean add (Document doc, Description desc);

    /**
     * Bei einem "getDoc" wird das Dokument zu der übergebenen ID null zurückcgegeben, falls
     * es nicht gespeichert ist.
     */	
	public Document getDoc (DocumentID id);
	

	/**
	 * Dursucht meine Dokumente mit übergebener Description.
	 * Anhand der Description wird ein interner Index erstellt.
	 * Der Index wird bei jedem Aufruf neu aufgebaut. Es findet kein persistierung statt.
	 */
	public SortedSet<Document> search(Description query);

	/**
	 * @param id_set die Anzahl der Elemente wird gleich nach verstärkung gemacht.
	 * Dokumente die nicht in der Menge sind werden entsprechend geschwächt.
	 * Dabei wird FORWARD_KEY_DECREASE_STEP abgezogen.
	 * Dies ist mit den Peers zu machen, die sofortige Cluster in einer Suche wurden.
	 * Alle anderen werden "geschwächt".
	 */
	public void resetTimestamps(Set<Neighbour> id_set);

	/**
	 *  Jedes aktiven Ressource wird um die übergebene Zeit erhöht.
	 *  Zur Ermittelung der "aktiven" Elemente wird der Match der letzten
	 *  'search' Methode verwendet. 
	 *  Dabei wird FORWARD_KEY_DECREASE_STEP abgezogen.
	 */
	public void updateTimestamps (int timeDelta);
	
	//**************************************************************************************
	// User 
	//**************************************************************************************
	/**
	 * Leitet die übergebenen Description an die übergebenen Anzahl der Matches
	 * und "Nachfolger" weiter.
	 */
	public SortedMap<Neighbour, Integer> forward(Description desc, int ttl);
	
	/**
	 * Ein Meta-Dokument wird hinzugefügt. Falls die Summe der Dokumente dann das Limit 
	 * übersteigt (maxMetaDocs+maxNormalDocs) <=> numDocs > numMetaDocs wird ein Dokument
	 * entfernt und durch das Neue ausgetauscht. Die Anfrage wird positiv beantwortet, danit
	 * Daten im Grid Werden. 
	 */
	public boolean addMetaDocument (Document doc);
	
	//**************************************************************************************
	// Nachbarn 
	//**************************************************************************************
	/**
	 * Fügt einem Nachbarn hinzu.
	 * Bei einem "true" in allen Fällen wäre die Anzahl der Nachbarn niemals konstant.
	 * 
	 * Es wird geschaut. wie viele Nachbarn der TermPeer haben.
	 * Als 1. Rangstufe wird davon ausgegangen, dass der Peer nur einen Nachbarn hat.
	 * Rangstufe 1 ist also ein Clusterpeer.
	 * Rangstufe 2 oder 3 ist ein egoistischer Peer.
	 * Rangstufe 4, ist ein Group peer
	 * Rangstufe 5 ist ein  Interestgroup peer
	 * Peers mit einer noch höheren Rangstufe werden nicht mit aufgenommen.
	 * Dann wird für jede Stufe geschaut, ob diese schon gefüllt ist.
	 * Nachbarn werden zufällig aus den entsprechenden Stufen gelöscht.
	 * Der neue Nachbar wird dann hinzugefügt.
	 * 
	 * Falls Max sich geändert hat, werden entsprechende Kandidaten zum Löschen markiert.
	 * 
	 * Das Ergbnis, also die gelöschen Peers und der neue Peer werden in eine Liste geschrieben.
	 * 
	 * 
	 */
	public boolean addNeighbour (Neighbour neighbour, int anzAnswers);
	
	//**************************************************************************************
	// andere Methoden
	//**************************************************************************************

	//Description as ArrayList<String>
	public Description makeStemmedQueryDescription(Vector terms);

	// **************************************************************************************
	// Getters und Setters
	// **************************************************************************************
		public boolean setMaxClusterNeighbours (int max);
		/**
		 * Each group has its own maximum; lowering one can mark existing neighbours for removal on
		 * the next addNeighbour.
		 */
		public int getMaxClusterNeighbours();
		public boolean setMaxIntergroupNeighbours (int max);
		public int getMaxIntergroupNeighbours();
		public boolean setMaxEgoisticNeighbours (int max);
		public int getMaxEgoisticNeighbours();
		public boolean setMaxNumberMetaDocs (int max);
		public int getMaxNumberMetaDocs();

		/**
		 * Entferne Dokument
		 */
		public void removeDocument (DocumentID id);

		public Description stemQuery(String text);
		public Description stemQuery(Description query);
		public Description expandQuery(Description query);

		public boolean setMaxDescriptionLength (int max); 
		public int getMaxDescriptionLength();
		
		public Description makeQueryDescription(String text);
		
		public void save() throws TextException;
		public Set<Document> getAllOwnDocuments();
		public Set<Document> getAllMetaDocuments();
		public Set<Neighbour> getAllNeighbours();
	}
