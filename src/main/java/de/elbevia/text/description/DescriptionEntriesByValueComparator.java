/*
 * Orders [key, Double weight] arrays by weight from highest to lowest, and breaks ties by
 * String.compareTo on the keys.
 */
package de.elbevia.text.description;

import java.io.Serializable;
import java.util.Comparator;

public class DescriptionEntriesByValueComparator implements Comparator,Serializable {
	static private final long serialVersionUID=5801887064736185383L; 
	public int compare(Object
	o1,Object o2) {
		double d1,d2;
		String s1,s2;
		Object[]
		e1=(Object[])o1;
		Object[] e2=(Object[])o2;
		d1=((Double)e1[1]).doubleValue();
		d2=((Double)e2[1]).doubleValue();
		s1=(String) e1[0];
		s2=(String) e2[0];
		// A larger weight sorts first, so iteration runs from the highest weight down.
		if(d1<d2)
			return 1;
		else
			if(d1>d2)
				return -1;
			else
				return s1.compareTo(s2); // compare lexikographisch
	}
}
