/*
 * Orders Neighbour objects by their "simple" similarity to one reference Description taken from
 * SimilarityFactory, with the most similar first. Arguments that are not Neighbour objects cause a
 * ClassCastException, and the same or equal neighbours compare as 0. Any other pair is scored
 * against the reference, and Neighbour.compareTo settles ties. Because the reference can be
 * swapped with setProfile, the order depends on the profile set at the time of each call.
 */
package de.elbevia.text.neighbours;

import de.elbevia.text.description.ComparatorByReferenceProfile;
import de.elbevia.text.description.Description;
import de.elbevia.text.description.SimilarityFactory;

import java.io.Serializable;
import java.util.Comparator;

public class NeighboursBySimpleSimilarityComparator implements ComparatorByReferenceProfile, Comparator, Serializable{

	/**
	 * Reference profile that both compared neighbours are measured against.
	 */
	private Description _desc;
	
	public NeighboursBySimpleSimilarityComparator(Description desc) {
		setProfile(desc);
	}
	
	public void setProfile(Description desc) {
		_desc = desc;
	}
	
	public Description getProfile() {
		return _desc;
	}
	
	
	/**
	 * Vergleicht zwei Objekte anhand ihrer einfachen Aehnlichkeit S zum Referenzprofil
	 *
	 * @param o1 Objekt 1 zu vergleichen
	 * @param o2 Objekt 2 zu vergleichen
	 * @return : 1 falls S(desc,d1) < S(desc,d2); -1 falls S(desc,d1) > S(desc,d2); bei gleichem S das Ergebnis von compareTo 
	 */
	public int compare(Object o1, Object o2) throws ClassCastException {
		// Typueberpruefung
		if ((!(o1 instanceof Neighbour))||(!(o2 instanceof Neighbour)))
				throw new ClassCastException();
		// Gleichbehandlung identischer Objekte
		if (o1 == o2) return 0;
		// Gleichbehandlung Objekte
		
		if (((Neighbour)o1).equals((Neighbour)o2)) return 0;
			
		Description desc1 = ((Neighbour) o1).getProfile();
		Description desc2 = ((Neighbour) o2).getProfile();

		// Uses the "simple" measure, with the reference as the first argument for both neighbours,
		// so both scores come from the same measure and the same reference.
		double sp1 = SimilarityFactory.getInstance().getSimilarityObject("simple").sim(_desc,desc1);
		double sp2 = SimilarityFactory.getInstance().getSimilarityObject("simple").sim(_desc,desc2);
		
		// Descending order: scores 2.0 and 5.0 give 1, so o2 is placed before o1.
		if (sp1 < sp2) return 1;
		if (sp1 > sp2) return -1;
		// Equal scores are settled by the neighbours' natural order, which keeps the result at 0
		// only for neighbours that compareTo itself treats as equal.
		return ((Neighbour)o1).compareTo((Neighbour)o2);
	}		
	

	/**
	 * Demo with the same data as the scalar variant: prints the three measures for d1 and d2, then
	 * compares the two neighbours in both orders against profile p.
	 */
	public static void main(String[] args) {
		Description p = new Description();
		p.put("D",new Integer(2));
		p.put("R",new Integer(2));
		p.put("S",new Integer(1));
		Description d1 = new Description();
		d1.put("E",new Integer(1));
		d1.put("B",new Integer(1));
		d1.put("C",new Integer(1));
		d1.put("Q",new Integer(1));
		d1.put("R",new Integer(1));
		d1.put("S",new Integer(1));
		Description d2 = new Description();
		d2.put("D",new Integer(2));
		d2.put("A",new Integer(2));
		d2.put("B",new Integer(2));
		d2.put("F",new Integer(2));
		System.out.println();
		System.out.println("Berechne \u00c3\u0084hnlichkeit zwischen");
		System.out.println(d1);
		System.out.println("und");
		System.out.println(d2);
		System.out.println();
		SimilarityFactory sfac = SimilarityFactory.getInstance();
		System.out.println("sim (skalarprodukt)  =\t\t"+sfac.getSimilarityObject("scalar").sim(d1,d2)+" = "+sfac.getSimilarityObject("scalar").sim(d2,d1));
		System.out.println("simplesim (anz. gem. terme) =\t\t"+ sfac.getSimilarityObject("simple").sim(d1,d2)+" = "+ sfac.getSimilarityObject("simple").sim(d2,d1));
		System.out.println("cossim (anz. gem. terme) =\t\t"+ sfac.getSimilarityObject("cosine").sim(d1,d2)+" = "+ sfac.getSimilarityObject("cosine").sim(d2,d1));
		System.out.println();
		System.out.println("Vergleiche");
		System.out.println(d1);
		System.out.println(d2);
		System.out.println("bez\u00c3\u0152glich");
		System.out.println(p);
		Comparator c = new NeighboursBySimpleSimilarityComparator(p);
		
		Neighbour n1 = new Neighbour(11111,d1);
		Neighbour n2 = new Neighbour(22222,d2);
		
		System.out.println();
		System.out.println("Vergleichsergebnis comparator.compare(d1,d2) = "+c.compare(n1,n2));
		System.out.println("Vergleichsergebnis comparator.compare(d2,d1) = "+c.compare(n2,n1));
	}
}
