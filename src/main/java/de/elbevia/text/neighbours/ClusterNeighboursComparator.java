package de.elbevia.text.neighbours;

import de.elbevia.text.description.ComparatorByReferenceProfile;
import de.elbevia.text.description.Description;
import de.elbevia.text.description.SimilarityFactory;
import de.elbevia.text.description.SimilarityInterface;

import java.io.Serializable;
import java.util.Comparator;

/**
 * Vergleicht zwei Nachbarn anhand eines Teilraeume-Index.
 * 
 */
public class ClusterNeighboursComparator implements ComparatorByReferenceProfile, Comparator, Serializable {

	private static final long serialVersionUID = -1501152478309099637L;
	/**
	 * Profil des Peers bezueglich dessen sich Profile vergleichen lassen
	 */
	private Description _desc;

	/**
	 * Standardkonstruktor fuer den Teilrauenindex-Vergleicher
	 * 
	 * @param desc
	 *            Profil des Hauptpeers bezueglich dessen sich Nachbarn
	 *            vergleichen lassen.
	 */
	public ClusterNeighboursComparator(Description desc) {
		setProfile(desc);
	}

	/**
	 * Setzt das aktuelle Bezugsprofil eines Peers.
	 * 
	 * @param desc
	 *            Uebergebenes Profile auf das sich die Nachbarn beziehen
	 */
	public void setProfile(Description desc) {
		_desc = desc;
	}

	/**
	 * Gibt das Profil zurueck
	 * 
	 * @return Beschreibung des aktuellen Bezugsprofils
	 */
	public Description getProfile() {
		return _desc;
	}

	/**
	 * Vergleicht zwei Nachbarn hinsichtlich ihrer Aehnlichkeit zu dem Bezugsprofil anhand von 
	 * neighbours/SimilarityIndexSimple, wobei nur vergleichbare Nachbarn 
	 * uebergeben werden duerfen.
	 * 
	 * @param o1 Nachbar 1
	 * @param o2 Nachbar 2
	 * @return -1, 0 oder 1, wenn Nachbarprofil 1 aehnlicher, gleich oder 
	 * weniger zum Bezugsprofil ist als Nachbarprofil 2.
	 * bei gleichen Werten verschiedener Peers entscheidet die ID
	 * @throws ClassCastException wenn nicht zwei Objekte von <class>Neighbour</class> uebergeben werden
	 */
	public int compare(Object o1, Object o2) throws ClassCastException {
		// Only two Neighbour instances are compared; any other argument pair, including a null,
		// ends in the ClassCastException below.
		if ((o1 instanceof Neighbour) && (o2 instanceof Neighbour)) {
			// Equal peer IDs count as the same neighbour, so the result is 0 without any
			// similarity being computed.
			if (((Neighbour) o1).equals((Neighbour) o2)) {
				return 0;
			} else {
				Description desc1 = ((Neighbour) o1).getProfile();
				Description desc2 = ((Neighbour) o2).getProfile();
				int ts1 = ((Neighbour) o1).getTimestamp();
				int ts2 = ((Neighbour) o2).getTimestamp();

				double sp1 = 0.0f;
				double sp2 = 0.0f;
				SimilarityInterface simObj = SimilarityFactory.getInstance()
						.getSimilarityObject("simple");
				// Math.log(0) is negative infinity and the log of a negative number is NaN, so the
				// unshifted log is used only for a positive timestamp. Example: ts 1 and 4
				// subtract 0 and about 1.386.
				if (ts1 > 0 && ts2 > 0) {
					sp1 = simObj.sim(_desc, desc1) - Math.log(ts1);
					sp2 = simObj.sim(_desc, desc2) - Math.log(ts2);
				} else {
					// A timestamp of 0 is shifted by one, as in sim, so a fresh neighbour
					// (MIN_TIMESTAMP) loses log(1) = 0 and each score does not depend on the
					// partner. This branch still yields NaN for a timestamp of -1 or lower.
					sp1 = simObj.sim(_desc, desc1) - Math.log(ts1 > 0 ? ts1 : ts1 + 1);
					sp2 = simObj.sim(_desc, desc2) - Math.log(ts2 > 0 ? ts2 : ts2 + 1);
				}

				// A higher score sorts first, so the older a neighbour's timestamp, the further
				// back it is placed.
				if (sp1 < sp2) {
					return 1;
				} else if (sp1 > sp2) {
					return -1;
				} else {
					Integer ad1 = ((Neighbour) o1).getID();
					Integer ad2 = ((Neighbour) o2).getID();
					// With equal scores, different peers are ordered by ID, so swapping the
					// arguments flips the sign.
					if (ad1.compareTo(ad2) != 0) {
						return ad1.compareTo(ad2);
					} else {
						return 0;
					}
				}
			}
		} else {
			throw new ClassCastException();
		}
	}

	/**
	 * Berechnet die Aehnlichkeit eines gegebenen Nachbarn bzgl. eines Beschreibungsprofils
	 * 
	 * @param neigh Nachbar
	 * @param desc2 Beschreibungsprofil
	 * @return Klassifiz. Aehn: neighbours/SimilarityIndexSimple
	 */
	public double sim(Neighbour neigh, Description desc2) {

		Description desc1 = neigh.getProfile();
		int ts1 = neigh.getTimestamp();

		// Like compare, a timestamp of 0 is shifted by one, so it subtracts log(1) = 0.
		return SimilarityFactory.getInstance().getSimilarityObject(
				"simple").sim(desc2, desc1)
				- Math.log(ts1 > 0 ? ts1 : ts1 + 1);
	}

	public static void main(String[] args) {
		Description p = new Description();
		p.put("D", Integer.valueOf(2));
		p.put("R", Integer.valueOf(2));
		p.put("S", Integer.valueOf(1));

		Description d1 = new Description();
		d1.put("E", Integer.valueOf(1));
		d1.put("B", Integer.valueOf(1));
		d1.put("C", Integer.valueOf(1));
		d1.put("Q", Integer.valueOf(1));
		d1.put("R", Integer.valueOf(1));
		d1.put("S", Integer.valueOf(1));

		Description d2 = new Description();
		d2.put("D", Integer.valueOf(2));
		d2.put("A", Integer.valueOf(2));
		d2.put("B", Integer.valueOf(2));
		d2.put("F", Integer.valueOf(2));

		System.out.println();
		System.out.println("Berechne \u00c3\u0084hnlichkeit zwischen");
		System.out.println(d1);
		System.out.println(d2);
		System.out.println();
		System.out.println("\u00c3\u0084hnlichkeit =\t\t"
				+ SimilarityFactory.getInstance()
						.getSimilarityObject("scalar").sim(d1, d2));
		System.out.println();
		System.out.println("Vergleiche");
		System.out.println(d1);
		System.out.println(d2);
		System.out.println("bez\u00c3\u0152glich");
		System.out.println(p);
		NeighboursByScalarproductComparator complex = new NeighboursByScalarproductComparator(
				p);
		System.out.println();
	}

}
