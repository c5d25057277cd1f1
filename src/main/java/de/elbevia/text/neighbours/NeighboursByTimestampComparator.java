package de.elbevia.text.neighbours;

import java.io.Serializable;
import java.util.Comparator;

/**
 * Vergleicht zwei Neighbours anhand ihres Zeitstempels (aufsteigend);
 * bei gleichem Zeitstempel entscheidet compareTo.
 */

 public class NeighboursByTimestampComparator  implements Comparator, Serializable{
	
	public NeighboursByTimestampComparator() {
	}
	
	/**
	 * Orders by ascending timestamp; equal timestamps are broken by compareTo.
	 */
	public int compare(Object o1, Object o2) throws ClassCastException {
		

		if ((!(o1 instanceof Neighbour))||(!(o2 instanceof Neighbour)))
				throw new ClassCastException();
		// Gleichbehandlung identischer Objekte
		if (o1 == o2) return 0;
		
		Neighbour n1 = (Neighbour)o1;
		Neighbour n2 = (Neighbour)o2;
		
		// Gleichbehandlung Objekte		
		if (n1.equals(n2)) return 0;
		
		// Fuer Neighbours reicht nun Vergleich ihrer Zeitstempel
		int i = n1.getTimestamp() - n2.getTimestamp();
		// The value is the raw int difference. Timestamps far apart, such as Integer.MAX_VALUE and
		// -1, overflow and give the wrong sign.
		if (i!=0) return i;
		return ((Neighbour)o1).compareTo((Neighbour)o2);
	}

	
}
