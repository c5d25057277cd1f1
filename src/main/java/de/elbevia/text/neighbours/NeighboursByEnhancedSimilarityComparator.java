package de.elbevia.text.neighbours;

import de.elbevia.text.description.ComparatorByReferenceProfile;
import de.elbevia.text.description.Description;
import de.elbevia.text.description.SimilarityFactory;

import java.io.Serializable;
import java.util.Comparator;

/** Comparator für das Setup der Ziel-Nachbarschaft eines Peers 
 * abhängig von der erweiterten Ähnlichkeit (veraltet, compare wirft immer eine Exception). */
public class NeighboursByEnhancedSimilarityComparator
	implements ComparatorByReferenceProfile,Comparator,Serializable {
	
	private static final long serialVersionUID = 6385884108439181705L;
	private Description _desc;
	
	/** Constructor.
	 * @param desc Beschreibung, auf die beim Sortieren Bezug genommen wird
	 */ 
	public NeighboursByEnhancedSimilarityComparator(Description desc) {
		// The profile is stored only for the ComparatorByReferenceProfile interface; compare never
		// reads it.
		setProfile(desc);
	}
	
	/** Setzen der Referenzbeschreibung des Peers 
	 * @param desc Referenzbeschreibung
	 */
	public void setProfile(Description desc) {
		this._desc = desc;
	}
	
	/** Getter auf das Profil, dass als Referenz genutzt wird. */
	public Description getProfile() {
		return this._desc;
	}

	/** Veraltet: wirft immer eine RuntimeException.
	 */ 
	public int compare(Object o1, Object o2)
		throws ClassCastException {
		// Any sorted set built with this comparator fails on the first comparison between two
		// elements, so it cannot hold more than one neighbour.
		throw new RuntimeException("deprecated");
	}

	/** main mains main() method
	 * @param args Kommandozeilenparameter werden nicht beachtet...
	 */
	public static void main(String[] args) {
		// ein idealer Peer
		Description p = new Description();
		p.put("D",2);
		p.put("R",2);
		p.put("S",1);
		// ein Peer, der zum refP. passt
		Description d1 = new Description();
		d1.put("E",1);
		d1.put("B",1);
		d1.put("C",1);
		d1.put("Q",1);
		d1.put("R",1);
		d1.put("S",1);
		// ein Peer, der zum refP. passt oder besser als d1
		Description d2 = new Description();
		d2.put("D",2);
		d2.put("A",2);
		d2.put("B",2);
		d2.put("F",2);
		
		System.out.println();
		System.out.println("Berechne \u00c3\u0084hnlichkeit zwischen");
		System.out.println(d1);
		System.out.println("und");
		System.out.println(d2);
		System.out.println();
		// These similarity outputs do not depend on this comparator and run before it fails.
		SimilarityFactory sfac = SimilarityFactory.getInstance();
		System.out.println("sim (skalarprodukt)  =\t\t"
				+ sfac.getSimilarityObject("scalar").sim(d1, d2)+" = "
				+ sfac.getSimilarityObject("scalar").sim(d2, d1));
		System.out.println("simplesim (anz. gem. terme) =\t\t"
				+ sfac.getSimilarityObject("simple").sim(d1,d2)+" = "
				+ sfac.getSimilarityObject("simple").sim(d2, d1));
		System.out.println("cossim (anz. gem. terme) =\t\t"
				+ sfac.getSimilarityObject("cosine").sim(d1,d2)+" = "
				+ sfac.getSimilarityObject("cosine").sim(d2, d1));		
		System.out.println();
		System.out.println("Vergleiche");
		System.out.println(d1);
		System.out.println(d2);
		System.out.println("bez\u00c3\u0152glich");
		System.out.println(p);
		
		// The calls below throw on the first compare, so the demo ends there after printing the
		// similarities.
		Comparator c = new NeighboursByEnhancedSimilarityComparator(p);
		Neighbour n1 = new Neighbour(11111,d1);
		Neighbour n2 = new Neighbour(22222,d2);
		System.out.println();
		System.out.println("Vergleichsergebnis comparator.compare(d1,d2) = "+c.compare(n1, n2));
		System.out.println("Vergleichsergebnis comparator.compare(d2,d1) = "+c.compare(n2, n1));
	}

}
