package de.elbevia.text.neighbours;

import de.elbevia.text.description.ComparatorByReferenceProfile;
import de.elbevia.text.description.Description;
import de.elbevia.text.description.SimilarityFactory;

import java.io.Serializable;
import java.util.Comparator;

/**
 * Sortiert Peers bzgl. der Integroup-Strategie <br>
 * 
 */
public class IntergroupNeighboursComparator implements
		ComparatorByReferenceProfile, Comparator, Serializable {

	/**
	 * Bezugsprofil
	 */
	private Description _desc;

	/**
	 * Standardkonstruktor des Vergleichers.
	 * 
	 * @param desc
	 *            Uebergebenes Profile auf das sich die Nachbarn beziehen
	 */
	public IntergroupNeighboursComparator(Description desc) {
		setProfile(desc);
	}

	public void setProfile(Description desc) {
		_desc = desc;
	}

	public Description getProfile() {
		return _desc;
	}

	public int compare(Object o1, Object o2) throws ClassCastException {
		if ((o1 instanceof Neighbour) && (o2 instanceof Neighbour)) {
			// Equal IDs return 0 straight away, before any similarity is computed.
			if (((Neighbour) o1).equals((Neighbour) o2)) {
				return 0;
			} else {
				Description desc1 = ((Neighbour) o1).getProfile();
				Description desc2 = ((Neighbour) o2).getProfile();
				int ts1 = ((Neighbour) o1).getTimestamp();
				int ts2 = ((Neighbour) o2).getTimestamp();

				// As in sim, a timestamp of 0 is shifted by one, so a fresh neighbour (ts 0) adds
				// log(1) = 0 and each score does not depend on the partner. Example: ts 1 and 4
				// add 0 and about 1.386.
				double sp1 = SimilarityFactory.getInstance()
						.getSimilarityObject("simple").sim(_desc, desc1)
						+ Math.log(ts1 > 0 ? ts1 : ts1 + 1);
				double sp2 = SimilarityFactory.getInstance()
						.getSimilarityObject("simple").sim(_desc, desc2)
						+ Math.log(ts2 > 0 ? ts2 : ts2 + 1);

				// The ordering is ascending here, the reverse of the other comparators, so a less
				// similar, more recent neighbour sorts first.
				if (sp1 < sp2) {
					return -1;
				} else if (sp1 > sp2) {
					return 1;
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
	 * Berechnet die Aehnlichkeit eines gegebenen Nachbarn bzgl. eines
	 * Beschreibungsprofils
	 * 
	 * @param neigh
	 *            Nachbar
	 * @param desc2
	 *            Beschreibungsprofil
	 * @return Klassifiz. Aehn bzgl. Integroup Strategie
	 */
	public double sim(Neighbour neigh, Description desc2) {

		Description desc1 = neigh.getProfile();
		int ts1 = neigh.getTimestamp();

		// The reference profile is passed as desc2, not _desc, and the second argument comes
		// first, matching the argument order used in compare.
		return SimilarityFactory.getInstance().getSimilarityObject(
				"simple").sim(desc2, desc1)
				+ Math.log(ts1 > 0 ? ts1 : ts1 + 1);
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
