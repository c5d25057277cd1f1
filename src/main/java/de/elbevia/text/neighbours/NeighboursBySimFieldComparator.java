/*
 * Orders Neighbour objects by the similarity value each one already carries, highest first,
 * without computing anything. Equal neighbours compare as 0, and equal values fall back on
 * Neighbour.compareTo.
 */
package de.elbevia.text.neighbours;

import java.io.Serializable;
import java.util.Comparator;

/**
 * Vergleicht zwei Neighbours anhand ihres gespeicherten Aehnlichkeitswertes (absteigend);
 * bei gleichem Wert entscheidet compareTo.
 */

 public class NeighboursBySimFieldComparator<T extends Neighbour> implements Comparator, Serializable{

	private static final long serialVersionUID = -1932818208658528782L;

	public NeighboursBySimFieldComparator() {	}
	
	public int compare(Object o1, Object o2) throws ClassCastException {
		// Typueberpruefung		
		
		if ((!(o1 instanceof Neighbour))||(!(o2 instanceof Neighbour)))
				throw new ClassCastException();
		// Gleichbehandlung identischer Objekte
		if (o1 == o2) return 0;
		// Gleichbehandlung Objekte
		
		if (((Neighbour)o1).equals((Neighbour)o2)) return 0;
			
		Neighbour neigh1 = (Neighbour)o1;
		Neighbour neigh2 = (Neighbour)o2;

		double sp1 = neigh1.getSimilarity();
		double sp2 = neigh2.getSimilarity();
		
		// A larger stored value sorts earlier: 0.8 against 0.5 gives -1.
		if (sp1 < sp2) return 1;
		if (sp1 > sp2) return -1;
		return ((Neighbour)o1).compareTo((Neighbour)o2);
	}
	
	/**
	 * Empty entry point; running the class does nothing.
	 */
	public static void main(String[] args) {		
	}
}
