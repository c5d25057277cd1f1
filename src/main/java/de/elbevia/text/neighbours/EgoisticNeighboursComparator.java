package de.elbevia.text.neighbours;

import de.elbevia.text.description.Description;
import de.elbevia.text.description.SimilarityFactory;

import java.io.Serializable;
import java.util.Comparator;

/**
 * Vergleicht zwei Nachbarn nach einer egoistischen Strategie, d. h. ermittelt den Nachbarn, der die meisten Anfragen
 * bearbeitet hat und damit am "wichtigsten" fuer das System ist. 
 * 
 */
public class EgoisticNeighboursComparator implements Comparator, Serializable {

	/**
	 * Vergleicht zwei Nachbarn hinsichtlich der Anzahl ihrer beantworteten
	 * Anfragen, wobei nur vergleichbare Nachbarn uebergeben werden duerfen.
	 * 
	 * @param o1 Nachbar 1
	 * @param o2 Nachbar 2
	 * @return 0, wenn beide Nachbarn gleich sind; -1 oder 1, wenn Nachbar 1
	 * mehr oder weniger Anfragen beantwortet hat als Nachbar 2;
	 * bei gleichen Anzahlen verschiedener Peers entscheidet die ID
	 * @throws ClassCastException wenn nicht zwei Objekte von <class>Neighbour</class> uebergeben werden
	 */
	public int compare(Object o1, Object o2) throws ClassCastException {
		// Any argument that is not a Neighbour, null included, leads to the ClassCastException
		// below.
		if ((o1 instanceof Neighbour) && (o2 instanceof Neighbour)) {
			if (((Neighbour) o1).equals((Neighbour) o2)) {
				return 0;
			} else {
				int na1 = ((Neighbour) o1).getNumberOfAnswers();
				int na2 = ((Neighbour) o2).getNumberOfAnswers();

				double sp1 = (double)na1;
				double sp2 = (double)na2;

				// The ordering is descending, so the neighbour with more answers comes first.
				// Example: 5 versus 3 gives -1.
				if (sp1 < sp2) {
					return 1;
				} else if (sp1 > sp2) {
					return -1;
				} else {
					Integer ad1 = ((Neighbour) o1).getID();
					Integer ad2 = ((Neighbour) o2).getID();
					// With equal counts, different peers are ordered by ID, so swapping the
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
	 * @param desc2 Beschreibungsprofil (wird ignoriert)
	 * @return Anzahl erhaltener Anfragen
	 */
	public double sim(Neighbour neigh, Description desc2) {

		// The profile is read here but never used. The score depends only on the answer count.
		Description desc1 = neigh.getProfile();
		int na = neigh.getNumberOfAnswers();

		return (double)na;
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
