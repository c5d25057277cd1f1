package de.elbevia.text.neighbours;

import de.elbevia.text.description.ComparatorByReferenceProfile;
import de.elbevia.text.description.Description;
import de.elbevia.text.description.SimilarityFactory;
import de.elbevia.util.BertTreeSet;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Random;
import java.util.Set;
import java.util.Vector;

import jdbm.JDBMEnumeration;
import jdbm.JDBMHashtable;
import jdbm.JDBMRecordManager;

/** Neighbours - Nachbarnliste - eines P2P-Peers, die maximal _maxNeighbours Nachbarn speichert.
 * Die Nachbarn werden nach dem übergebenen Comparator sortiert gehalten.
 * */
public class Neighbours implements Serializable {

	/** Which similarity measure is to be used to compute the neighbour proximity. */
	public static enum SIMILARITYMEASURES {simplesim, cosine, enhancedsim};
	
	/** Flag to store Neighbour Sets in persistent Storage nor not. */
	static boolean USEPSERSISTENTNEIGHBOURS = false;
	
	/** serialize auf class Version basis */
	private static final long serialVersionUID = 3835155051668123952L;

	/** Max. Anzahl zu speichernder Nachbarbeziehungen (sinngemäß Ausgangsgrad des P2P-Knotens)
	 * zu modifizieren über setMaxNeighbours() */
	private int _maxNeighbours;
	/** Nachbarn, BertTreeSet
	 * @see de.elbevia.util.BertTreeSet
	 */
	private BertTreeSet _neighbours;
	/** Referenz-Peer-Deskription (Beschreibung des Peers, dem die Nachbarn gehören, 
	 * sinngemäß Peerprofil) */
	private Description _profile;	
	/** Vergleich von Nachbarn, die für diesen Peer genutzt wird. */
	private Comparator _comparator;

	/** Debug-Flag */
	public boolean DEBUG = false;
	
	/** Based on which measure is the neighbour proximity to be determined? */
	public final static SIMILARITYMEASURES MEASURE = Neighbours.SIMILARITYMEASURES.cosine;
	
	
	/** Konstruktor der Nachbarliste mit leerem Peerprofil.
	 * @param maxNeighbours max Anzahl zu speichernder Nachbarn
	 * @param comparator Comparator nach dem Nachbarn gehalten werden (sortiert nach Sim.)
	 */
	public Neighbours(int maxNeighbours, Comparator comparator) {
		init(maxNeighbours, comparator, new Description());
	}

	/** Konstruktor der Nachbarliste.
	 * @param maxNeighbours max Anzahl zu speichernder Nachbarn
	 * @param comparator Comparator nach dem Nachbarn gehalten werden (sortiert nach Sim.)
	 * @param peerProfile Beschreibung des Peers, dem die Nachbarn gehören 
	 */
	public Neighbours(int maxNeighbours, Comparator comparator, Description peerProfile) {
		init(maxNeighbours, comparator, peerProfile);
	}

	/** Initialisierung der Nachbarliste.
	 * @param maxNeighbours max Anzahl zu speichernder Nachbarn
	 * @param comparator Comparator nach dem Nachbarn gehalten werden (sortiert nach Sim.)
	 * @param peerProfile Beschreibung des Peers, dem die Nachbarn gehören 
	 */
	public void init(int maxNeighbours, Comparator comparator, Description peerProfile) {
		this._profile = peerProfile;
		this._comparator = comparator;	
		// The set is ordered only by the comparator given here, so last() is always the neighbour
		// that comparator ranks worst.
		this._neighbours = new BertTreeSet(_comparator);
		this._maxNeighbours = maxNeighbours;
	}	
	
	/** Speichere alle Nachbarschaftsverbindungen des Peer. */
	public void save(String filename, String tablename)
	throws IOException {
		if (USEPSERSISTENTNEIGHBOURS) {
			try {
				// Existing store files are deleted first so the saved table holds only the current
				// neighbours and none from an earlier save.
				File lg = new File(filename+".lg");
				File db = new File(filename+".db");
				if (lg.exists())
					lg.delete();
				if (db.exists())
					db.delete();
				
				JDBMRecordManager recman = new JDBMRecordManager(filename);
				JDBMHashtable persNeighs =
					recman.getHashtable(tablename);
				// vorhandene Nachbarn abspeichern
				@SuppressWarnings("unchecked")
				Iterator<Neighbour> it = _neighbours.iterator();
				while(it.hasNext()) {
					// Only the keys matter; load() reads back the keys and ignores the values.
					persNeighs.put(it.next(),
								"DummyString");
				}
				recman.close();
			} catch (IOException e) {
				System.err.println("Neighbours.save"+tablename+": IOException caught");
				throw e;
			}
		}
	}
	
	/** Lade alle Nachbarschaftsverbindungen des Peer. */
	public void load(String filename, String tablename) {
		if (USEPSERSISTENTNEIGHBOURS) {
			try {
				JDBMRecordManager recman = new JDBMRecordManager(filename);
				JDBMHashtable persNeighs =
					recman.getHashtable(tablename);
				JDBMEnumeration en = persNeighs.keys();
				while(en.hasMoreElements()) {
					// Loaded neighbours pass through add(), so the limit and ordering apply as for
					// any other new neighbour.
					this.add((Neighbour)en.nextElement());
				}
				recman.close();
			} catch (IOException e) {
				System.err.println("Neighbours.load "+tablename+": IOException caught");
				e.printStackTrace();
			}
		}
	}

	/** Setze die max. Anzahl Nachbarn; bei Verkleinerung werden die letzten Nachbarn entfernt. */
	public void setMaxNeighbours(int mn) {
		// Shrinking drops the worst-ranked neighbours one by one until the set fits; growing keeps
		// all members.
		if(_maxNeighbours > mn) {
			while(_neighbours.size() > mn) {
				_neighbours.remove(this.last());
			}
		}
		_maxNeighbours = mn;
	}
	
	/** Eine Nachbar entfernen.
	 * @return true, wenn Nachbar entfernt wurde */
	public boolean removeNeighbour(Neighbour delN) {
		return _neighbours.remove(delN);
	}

	/** Get the maximal Number of Neighbours. */
	public int getMaxNeighbours() {
		return this._maxNeighbours;
	}
	
	/** Test, ob bekanntes Nachbarschaftsobjekt */
	public boolean contains(Neighbour n) {
		return _neighbours.contains(n);
	}
	

	/** Nachbarn, die nur übermittelt wurden,  werden einfach wie Neighbours hinzugefügt, upDate, wenn in NB bekannt */
	public boolean add(Neighbour newNeigh) {
		// Known neighbours get their transmitted profile first, so the comparison with the worst
		// neighbour below uses the fresh profile.
		Set<Neighbour> neighs = new HashSet<Neighbour>();
		neighs.add(newNeigh);
		updateProfiles(neighs);
		if (_neighbours.size() >= _maxNeighbours) {
			// With a limit of zero or less nothing can ever be stored, and calling last() on the
			// empty set is avoided.
			if (_maxNeighbours <= 0) {
				return false;
			} else {
				Neighbour lastNeigh = last();
				// A newcomer that ranks equal to or better than the worst one may enter; when it
				// really is new, the old last neighbour is dropped so the size stays at
				// _maxNeighbours.
				if (_comparator.compare(newNeigh, lastNeigh) <= 0) {
					if (_add(newNeigh)) {
						// hinzugefügt, also entferne den last neigh
						_neighbours.remove(lastNeigh);
						return true;
					} else {
						// ist nur upDate von AnswerFreq. und newTimestamp von alter ()
						return false;
					}
				} else {
					return false;
				}
			}
		} else {
			// noch nicht max. Anz. Nachbarn erreicht
			return _add(newNeigh);
		}
	}

	
	/** private add-Methode 
	 * ersetze durch neuen Neighbour, falls schon mit gleicher
	 * EignungsReihenfolge vertreten */
	private boolean _add(Neighbour newNeigh) {
		if (_neighbours.add(newNeigh))
			return true;
		else {
			// The set already holds an equal neighbour, so the stored object is updated in place
			// instead of being replaced; it is removed and re-added because its profile and
			// timestamp feed the sort order.
			Neighbour aktNeigh = (Neighbour) _neighbours.getEqual(newNeigh);
			_neighbours.remove(aktNeigh);
			// vereinigung des longTerm Teils erhalten
			aktNeigh.setProfile(newNeigh.getProfile());
			// newTS als erledigt ansehen
			aktNeigh.resetTimestamp();
			// # Anfragen aktualisieren
			aktNeigh.updateNumberOfAnswers(newNeigh.getNumberOfAnswers());
			_neighbours.add(aktNeigh);
			// False means only an update of a known neighbour, not a new entry; add() relies on
			// this to keep the last neighbour.
			return false;
		}
	}

	/** Setze newTS aller Nachbarn zurück. */
	public void resetAllTimestamps() {
		@SuppressWarnings("unchecked")
		Iterator<Neighbour> it = _neighbours.iterator();
		while(it.hasNext())
			it.next().resetTimestamp();
		// Timestamps may be part of the ordering, so the set is rebuilt after they change.
		_resort();
	}
	
	/** Setze Timestamps auf init-Wert, 
	 * falls in Nachbarschaft und aktives Nachbarprofil übermittelt. */
	public void resetTimestamps(Set<Neighbour> neighs) {
		for (Neighbour neighb : neighs) {
			if(_neighbours.contains(neighb)) {
				// get aktiver Neigh.
				Neighbour aktNeigh = (Neighbour) _neighbours.getEqual(neighb);
				aktNeigh.resetTimestamp();
			}
		}
		// Timestamps may be part of the ordering, so the set is rebuilt after they change.
		_resort();
	}
	
	/** increase newTimestamp of each neighbour by dt */
	public void updateTimestamps(int dt) {
		@SuppressWarnings("unchecked")
		Iterator<Neighbour> it = _neighbours.iterator();
		while(it.hasNext())
			it.next().updateTimestamp(dt);
		_resort();
	}

	/** forwardExpand() - erweitere query, prüf erweiterung gegen alle eigenen nachbarn 
	 * - Problem: No shared ontology!
	 */
	public Vector forwardExpand(Description query)
		throws Exception {
		Vector<Neighbour> neighs = new Vector<Neighbour>();
		Description expandedQuery = query.expand();

		// calculate similarity of expanded query for each neighbour, 
		// if it is greater than 0 then put it in retVal
		@SuppressWarnings("unchecked")
		Iterator<Neighbour> it = _neighbours.iterator();
		while(it.hasNext()) {
			Neighbour aktNeigh = it.next();
			double sim = expandedQuery.enhancedSim(aktNeigh.getProfile());
			// Only neighbours with positive similarity become forwarding candidates; their
			// similarity is stored on the neighbour object itself.
			if (sim > 0.0) {
				aktNeigh.setSimilarity(sim);
				// kandidat für Weiterleitung
				neighs.add(aktNeigh);
			}
		}
		return neighs;
	}
	
	/** Generiere Sende-Liste mit der Default-Ähnlichkeitsfunktion.
	 * 
	 * @param query Anfrage
	 * @return Set von Nachbarn mit Ähnlichkeit > 0
	 */
	public Set<Neighbour> forward(Description query) {
		Set<Neighbour> neighs = new HashSet<Neighbour>();
		// calculate similarity of query for each neighbour, 
		// if it is greater than 0 then put it in retVal
		Iterator<Neighbour> it = _neighbours.iterator();
		while(it.hasNext()) {
			Neighbour aktNeigh = it.next();
			double sim = SimilarityFactory.getInstance().getDefaultSimilarity().sim(query, aktNeigh.getProfile());
			// Same rule as forwardExpand but with the default similarity and without expanding the
			// query.
			if (sim > 0.0) {
				aktNeigh.setSimilarity(sim);
				// kandidat für Weiterleitung
				neighs.add(aktNeigh);
			}
		}
		return neighs;
	}
	
	/** Aktualisiere die Profile der übergebenen Nachbarn in Neighbours */
	public void updateProfiles(Set<Neighbour> neighs) {
		for (Neighbour neighb : neighs) {
			if(_neighbours.contains(neighb)) {
				// get aktiver Neigh.
				Neighbour aktNeigh = (Neighbour) _neighbours.getEqual(neighb);
				// Profil des übergebenen Nachbarn setzen
				_neighbours.remove(aktNeigh);
				aktNeigh.setProfile(neighb.getProfile());
				_neighbours.add(aktNeigh);
			}
		}
	}

	/** get zufällig einen Nachbarn */
	public Neighbour getRandomNeighbour() {
		// An empty set yields null rather than an exception from nextInt(0).
		if (_neighbours.size() <= 0)
			return null;
		Random rg = new Random();
		// int r ist ZufallsZahl < der Länge des Nachbarschaftsarrays 
		int r = rg.nextInt(_neighbours.size());
		Iterator<Neighbour> it = _neighbours.iterator();
		for (int i=0;i<r;i++)
			it.next();
		return it.next();
	}

	/** return schlechtesten (letzten) Nachbarn */
	private Neighbour last() {
		return (Neighbour) _neighbours.last();
	}
	
	/** Getter des Referenz-Peer-Profils, 
	 * dem diese Nachbarliste gehört 
	 */
	public Description getProfile() {
		return this._profile;
	}

	/** update Peer-Profil 
	 * => rebuild into fresh Array-Container (TreeSet via Comparator)
	 */
	public void updateProfile(Description peerProfile) {
		// Always rebuild: the profile object may be the one already held, changed in place.
		this._profile = peerProfile;
		_resort();
	}
	
	/** Rebuild Neighbourhood Container due to comparator (because local profile has changed and not updated)
	 */
	private void _resort() {
		// Comparators that rank against a reference profile are told about the new peer profile
		// before the rebuild, otherwise the new order would still follow the old profile.
		if (_comparator instanceof ComparatorByReferenceProfile)
			((ComparatorByReferenceProfile)_comparator).setProfile(_profile);
		// The rebuild copies into a new set because the existing one was sorted by keys that may
		// since have changed.
		BertTreeSet newNeighbours = new BertTreeSet(_comparator);
		Iterator<Neighbour> it= _neighbours.iterator();
		while (it.hasNext())
			newNeighbours.add(it.next());
		_neighbours = newNeighbours;
	}

	
	/** Getter auf die _neighbours. Gebe eine Kopie der Nachbarn 
	 * in aktueller Reihenfolge zurück */
	public Set<Neighbour> getAllNeighbours() {
		// Kopie des Neighbourhoodset anlegen
		Set<Neighbour> ret = new LinkedHashSet<Neighbour>();
		@SuppressWarnings("unchecked")
		Iterator<Neighbour> it = _neighbours.iterator();
		while(it.hasNext())
			ret.add(it.next());
		return ret;
	}
	
	/** Getter auf die _neighbours. Gebe das interne Set ohne Kopie zurück! */
	public Set<Neighbour> getAllNeighboursFast() {
		// Changing the returned set changes this neighbour list directly and can bypass the size
		// limit.
		return _neighbours;
	}

	/** Größe des Neighbourssets */
	public int size() {
		return _neighbours.size();
	}
	
	/** toString Representation des Neighbourets */
	public String toString() {
		String ret = "("+_maxNeighbours+","+_comparator+",(";
		Iterator<Neighbour> it = _neighbours.iterator();
		while(it.hasNext())
			ret += it.next()+",";
		ret += "))";
		return ret;
	}

	
	public static void main(String[] args) {
		Description d1 = new Description();
		d1.put("A",(float)1);
		Neighbour n1 = new Neighbour(11111,d1);
		n1.setTimestamp(3);
		// Demo with room for two neighbours, ordered by timestamp.
		Neighbours nts = new Neighbours(2,new NeighboursByTimestampComparator());
		System.out.println(" === NeighboursByTimestampComparator === Gr\u00c3\u00b6\u00c3\u009fe "+nts.getMaxNeighbours()+" ===");
		System.out.println("add n1 = "+n1+" : "+nts.add(n1));
		System.out.println("nts._neighbours = "+nts._neighbours);
		System.out.println("nts = "+nts);

		Description d2 = new Description();
		d2.put("B",(float)2);
		Neighbour n2 = new Neighbour(22222,d2);
		n2.setTimestamp(2);
		Description d3 = new Description();
		d3.put("C",(float)1);
		Neighbour n3 = new Neighbour(33333,d3);
		n3.setTimestamp(2);
		System.out.println("add n2 = "+n2+" : "+nts.add(n2));
		System.out.println("nts._neighbours = "+nts._neighbours);
		System.out.println("add n3 = "+n3+" : "+nts.add(n3));
		System.out.println("nts._neighbours = "+nts._neighbours);
		Neighbour n4 = new Neighbour(33333,d2);
		n4.setTimestamp(1);
		System.out.println("contain n4 = "+n4+" : "+nts.contains(n4));
		System.out.println("add n4 = "+n4+" : "+nts.add(n4));
		System.out.println("nts._neighbours = "+nts._neighbours);
		Set<Neighbour> neighs = new HashSet<Neighbour>();
		neighs.add(n3);
		System.out.println("resetTSs[n3] = "+neighs);
		nts.resetTimestamps(neighs);
		System.out.println("nts._neighbours = "+nts._neighbours);
		System.out.println("nts.last = "+nts.last());
		Neighbour n5 = new Neighbour(33333,d3);
		System.out.println("contain n5 = "+n5+" : "+nts.contains(n5));
		System.out.println("remove n5 = "+n5+" : "+nts._neighbours.remove(n5));
		System.out.println("nts._neighbours = "+nts._neighbours);
		nts.setMaxNeighbours(10);
		System.out.println("add n1 = "+n1+" : "+nts.add(n1));
		System.out.println("nts._neighbours = "+nts._neighbours);
		System.out.println("add n2 = "+n2+" : "+nts.add(n2));
		System.out.println("nts._neighbours = "+nts._neighbours);
		System.out.println("add n3 = "+n3+" : "+nts.add(n3));
		System.out.println("nts._neighbours = "+nts._neighbours);
		System.out.println("add n4 = "+n4+" : "+nts.add(n4));
		System.out.println("nts._neighbours = "+nts._neighbours);
		System.out.println("add n5 = "+n5+" : "+nts.add(n5));
		System.out.println("resetAllTimestamps = "+nts._neighbours);
		nts.resetAllTimestamps();
		System.out.println("nts._neighbours = "+nts._neighbours);

		Description p = new Description();
		p.put("D",2);
		p.put("R",2);
		p.put("S",1);
		// With room for only one neighbour, the demo shows which of n6 and n7 remains when both
		// are offered.
		Neighbours nss = new Neighbours(1,new NeighboursBySimpleSimilarityComparator(p));
		System.out.println("\n\n === NeighboursBySimpleSimilarityComparator === "
							+"Gr\u00f6\u00dfe "+nss.getMaxNeighbours()+" ===\n");
		// ein Peer, der zum refP. passt
		Description d6 = new Description();
		d6.put("E",1);
		d6.put("B",1);
		d6.put("C",1);
		d6.put("Q",1);
		d6.put("R",1);
		d6.put("S",1);
		// ein Peer, der zum refP. passt oder besser als n6
		Description d7 = new Description();
		d7.put("D",2);
		d7.put("A",2);
		d7.put("B",2);
		d7.put("F",2);
		Neighbour n6 = new Neighbour(66666,d6);
		Neighbour n7 = new Neighbour(77777,d7);
		System.out.println("nss = "+nss);
		System.out.println("nss._neighbours = "+nss._neighbours);
		// welcher bleibt, wenn beide kommen
		System.out.println("add n7 = "+n7+" : "+nss.add(n7));
		System.out.println("nss._neighbours = "+nss._neighbours);
		System.out.println("add n6 = "+n6+" : "+nss.add(n6));
		System.out.println("nss._neighbours = "+nss._neighbours);
		System.out.println("add n7 = "+n7+" : "+nss.add(n7));
		System.out.println("nss._neighbours = "+nss._neighbours);
	}

}
