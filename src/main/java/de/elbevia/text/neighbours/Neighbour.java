package de.elbevia.text.neighbours;

import de.elbevia.text.description.Description;
import de.elbevia.util.Identifiable;

import java.io.Serializable;

/**
 * Datenklasse, die einen konkreten Peer und sein Neighbourkonto charakterisiert. Ein Neighbour
 * besteht aus einer ID, einem Profil sowie den Zielgroessen 'timestamp'
 * und 'numberOfAnswers'. Die Klasse ist fuer ihre Instanzen serialisierbar
 */
public class Neighbour implements Serializable, Comparable, Identifiable {

	private final static long serialVersionUID = 7321456896561588325l;

	/**
	 * Beschreibungsprofil eines Peers
	 */
	private Description _profile;

	/**
	 * ID des Peers
	 */
	private Integer _peerID;

	/**
	 * Wie lange ist die letzte Freigabe her (im Zeitschritten)
	 */
	private int _timestamp;

	/**
	 * Wie viele Anfragen dieses Nachbarn ist man bisher nachgekommen
	 */
	private int _numberOfAnswers;

	/**
	 * Aktuelle Aehnlichkeit des Nachbarnprofils bzgl. des Hauptpeerprofils
	 */
	private double _sim;

	/**
	 * Minimaler Timestamp
	 */
	public final static int MIN_TIMESTAMP = 0;

	/**
	 * Neuen Nachbarn eintragen (Freigabevermerk)
	 */
	public Neighbour(int peerID, Description profile) {
		_peerID = peerID;
		_profile = profile;
		_timestamp = MIN_TIMESTAMP;
		_numberOfAnswers = 0;
		_sim = 0d;
	}

	/**
	 * @return Beschreibungsprofil des Nachbarn
	 */
	public Description getProfile() {
		return _profile;
	}

	/**
	 * @return Timestamp des Nachbarn
	 */
	public int getTimestamp() {
		return _timestamp;
	}

	/**
	 * @return Anzahl Anfragen, die an den Nachbarn gestellt werden
	 */
	public int getNumberOfAnswers() {
		return _numberOfAnswers;
	}

	public double getSimilarity() {
		return _sim;
	}

	/**
	 * Profil neu setzen
	 * 
	 * @param desc
	 *            Neue Beschreibung
	 */
	public void setProfile(Description desc) {
		_profile = desc;
	}

	/**
	 * Timestamp auf fixen Wert setzen
	 * 
	 * @param ts
	 *            Zeitstempel
	 */
	public void setTimestamp(int ts) {
		_timestamp = ts;
	}

	/**
	 * Anzahl Anfragen auf fixen Wert setzen
	 * 
	 * @param numberOfAnswers
	 *            Anzahl Anfragen
	 */
	public void setNumberOfAnswers(int numberOfAnswers) {
		_numberOfAnswers = numberOfAnswers;
	}

	public void setSimilarity(double sim) {
		_sim = sim;
	}

	/**
	 * Timestamp zuruecksetzen auf MIN_TIMESTAMP (z. B. nach erfolgreichem Routen).
	 */
	public void resetTimestamp() {
		_timestamp = MIN_TIMESTAMP;
	}

	/**
	 * Anzahl beantworteter Anfragen erhoehen
	 * 
	 * @param da
	 *            Anzahl Anfragen
	 */
	public void updateNumberOfAnswers(int da) {
		_numberOfAnswers += da;
	}

	/**
	 * Timestamp um einen Zeitschritt erhoehen (meist aufgerufen beim Umsortieren)
	 * 
	 * @param dt
	 *            Inkrement
	 */
	public void updateTimestamp(int dt) {
		// No overflow check is made. A timestamp past Integer.MAX_VALUE wraps to a negative value,
		// and the log-based scores then become NaN.
		_timestamp = _timestamp + dt;
	}

	/**
	 * Gibt einen String mit den Nachbarneigenschaften wieder: Id (als "PeerID") und Profil (als "Profil")
	 * 
	 * @return String-Represenation des Objektes
	 */
	public String toString() {
		return "(PeerID=" + _peerID + ", Profil=" + _profile + ")";
	}

	/**
	 * Vergleicht zwei Nachbarn auf Gleichheit, indem ihre IDs verglichen werden
	 * 
	 * @param obj
	 *            Vergleichsobjekt
	 * @return true, wenn beide Nachbarn dieselbe ID haben
	 */
	public boolean equals(Object obj) {
		// Here obj must not be null. Subclasses of the receiver's class are accepted, but the
		// check is not symmetric if the receiver itself is a subclass.
		if (this.getClass().isAssignableFrom(obj.getClass())) {
			Neighbour neigh = (Neighbour) obj;
			// Identity rests only on the peer ID. Profile, timestamp, answers and similarity are
			// all ignored.
			if (this._peerID.equals(neigh.getID())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Vergleicht zwei Nachbarn in Abhaengigkeit ihrer jeweiligen IDs
	 * 
	 * @param obj
	 *            Vergleichsobjekt
	 * @return Vergleich der IDs, -1 wenn obj kein Nachbar ist
	 * 
	 */
	public int compareTo(Object obj) {
		// Like equals, this dereferences obj and so throws if obj is null. A non-neighbour yields
		// -1 in both directions, which breaks antisymmetry.
		if (this.getClass().isAssignableFrom(obj.getClass())) {
			Neighbour neigh = (Neighbour) obj;
			return this._peerID.compareTo(neigh.getID());
		}
		return -1;
	}

	/**
	 * Liefert die ID des jeweiligen Nachbarn
	 * 
	 * @return ID dieses Nachbarn
	 */
	public Integer getID() {
		return _peerID;
	}
	
	/**
	 * Hashcode des Objektes
	 * @return hashcode
	 */
	public int hashCode() {
		// The hash comes from the ID through unboxing, which keeps it consistent with equals. A
		// null ID throws a NullPointerException here.
		return _peerID;
	}
	
	/**
	 * Gibt eine deepCopy des Nachbarn zurueck
	 * @return Kopie des Nachbarnobjektes
	 */
	public Neighbour clone() {
		// The profile is copied through its own clone, so the copy does not share that Description
		// reference with the original.
		Neighbour newNeigh = new Neighbour(_peerID.intValue(), _profile.clone());
		newNeigh.setTimestamp(_timestamp);
		// This adds to the count of 0 set by the constructor, so the net effect is the same as
		// setting it.
		newNeigh.updateNumberOfAnswers(_numberOfAnswers);
		newNeigh.setSimilarity(_sim);
		
		return newNeigh;
	}
}
