/*
 * Computes cosine similarity: the dot product of two term-weight maps over their shared terms,
 * divided by the product of their Euclidean lengths. It returns 0 when either map is empty.
 */
package de.elbevia.text.description;

/**
 * Calculates the cosine similarity of the L2 normalized term vectors used in document retrieval
 */
public class CosineSimilarityProcessor extends AbstractSimilarityProcessor implements SimilarityInterface {

	public static final String NAME = "cosine";
	public static final String DESCRIPTION = 
		"Kosinusma\u00c3\u009f (normierte L2-Norm)";
	
	public double sim(Description d1, Description d2) {
		checkInputValues(d1, d2);
	
		if((d1.size() == 0) || (d2.size() == 0)) {
			return 0;
		}

		// Iterating the smaller map is enough for the dot product, because only shared terms
		// contribute. For example, {a:1,b:2} and {a:3,c:4} give 3/(sqrt5·5), about 0.268.
		if(d1.size() > d2.size()) {
			Description temp = d1;
			d1 = d2;
			d2 = temp;
		}
		
		double sim = 0;
		double norm1 = 0;
		double norm2 = 0;
		for(String term : d1.keySet()) {
			double termValue = d1.get(term);
			
			if(d2.containsKey(term)) {
				sim += termValue * d2.get(term);
			}
			norm1 += termValue * termValue;
		}
		
		for(String term : d2.keySet()) {
			double termValue = d2.get(term);
			norm2 += termValue * termValue;			
		}
		
		norm1 = Math.sqrt(norm1);
		norm2 = Math.sqrt(norm2);
		
		return sim / (norm1 * norm2);
	}	
}
