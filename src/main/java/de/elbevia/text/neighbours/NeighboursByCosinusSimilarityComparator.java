package de.elbevia.text.neighbours;

import de.elbevia.text.description.ComparatorByReferenceProfile;
import de.elbevia.text.description.Description;
import de.elbevia.text.description.SimilarityFactory;
import de.elbevia.text.description.SimilarityInterface;

import java.io.Serializable;
import java.util.Comparator;

/** Comparator für das Setup der Ziel-Nachbarschaft eines Peers 
 * abhängig von der Cossim. */
public class NeighboursByCosinusSimilarityComparator
	implements ComparatorByReferenceProfile,Comparator,Serializable {
	
	/**
	 * Reference profile against which all neighbours are ranked; it can be replaced through
	 * setProfile.
	 */
	private Description _desc;
	
	/** Constructor.
	 * @param desc Beschreibung, auf die beim Sortieren Bezug genommen wird
	 */ 
	public NeighboursByCosinusSimilarityComparator(Description desc) {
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

	/** compare two Neighbours by cosine similarity to the reference profile
	 * @return negativ, wenn o1 ähnlicher ist, positiv, wenn o2 ähnlicher ist
	 */ 
	public int compare(Object o1, Object o2)
		throws ClassCastException {
		if ((o1 instanceof Neighbour) && (o2 instanceof Neighbour)) { 
			// Equal neighbours must compare as 0 so the sorted set treats them as the same
			// element.
			if (o1==o2)
				return 0;
			if (((Neighbour)o1).equals((Neighbour)o2))
				return 0;
			Description desc1 = ((Neighbour)o1).getProfile();
			Description desc2 = ((Neighbour)o2).getProfile();
			// The similarity object is fetched on every comparison, so sorting n neighbours looks
			// it up about n log n times.
			SimilarityInterface simObj = SimilarityFactory.getInstance().getSimilarityObject("cosine");
			
			// Both neighbours are measured against the same reference profile _desc; it must be
			// set before any comparison.
			double sp1 = simObj.sim(_desc, desc1);
			double sp2 = simObj.sim(_desc, desc2);
			// Higher similarity sorts first: the more similar neighbour gets a negative result and
			// is placed earlier, leaving the least similar one last.
			if (sp1 < sp2)
				return 1;
			else if (sp1 > sp2)
				return -1;
			else {
				// gleich ähnlich, dann natürliche Ordnung der Nachbarn
				return ((Neighbour)o1).compareTo((Neighbour)o2);
			}
		} else
			throw new ClassCastException();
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
		
		// This demo compares with the simple-similarity comparator, not with the cosine one of
		// this class.
		Comparator c = new NeighboursBySimpleSimilarityComparator(p);
		Neighbour n1 = new Neighbour(11111,d1);
		Neighbour n2 = new Neighbour(22222,d2);
		System.out.println();
		System.out.println("Vergleichsergebnis comparator.compare(d1,d2) = "+c.compare(n1, n2));
		System.out.println("Vergleichsergebnis comparator.compare(d2,d1) = "+c.compare(n2, n1));
	}

}
