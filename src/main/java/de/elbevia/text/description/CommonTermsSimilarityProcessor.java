/*
 * Scores two descriptions by how many terms they share and ignores weights, so keys {a,b,c} and
 * {b,c,d} give 2. An empty description gives 0.
 */
package de.elbevia.text.description;

import java.util.LinkedHashSet;
import java.util.Set;

public class CommonTermsSimilarityProcessor extends AbstractSimilarityProcessor implements SimilarityInterface {

	public static final String NAME = "simple";
	public static final String DESCRIPTION = 
		"Gemeinsame Terme, auch SimpleSim genannt";
	
	public double sim(Description d1, Description d2) {
		checkInputValues(d1, d2);
		
		if((d1.size() == 0) || (d2.size() == 0)) {
			return 0;
		}

		Set<String> keys2 = d2.keySet();
		// Copying the keys means retainAll changes only the copy, never d1's key set.
		Set<String> intersect = new LinkedHashSet<String>(d1.keySet());
		intersect.retainAll(keys2);
		return intersect.size();
	}	
}
