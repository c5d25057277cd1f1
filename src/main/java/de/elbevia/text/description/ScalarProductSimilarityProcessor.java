package de.elbevia.text.description;

/**
 * Similarity as the dot product of the term weights, summed over shared terms only.
 */
public class ScalarProductSimilarityProcessor extends AbstractSimilarityProcessor implements SimilarityInterface {
	
	public final static String NAME = "scalar";
	public final static String DESCRIPTION = "Skalarprodukt-\u00c3\u0084hnlichkeitsma\u00c3\u009f (L2-Norm)";
	
	/**
	 * Sums the products of the weights of all terms occurring in both descriptions.
	 *
	 * @param d1 first description
	 * @param d2 second description
	 * @return the similarity value
	 * */
	public double sim(Description d1, Description d2) {
		checkInputValues(d1, d2);
		double sim = 0;
		// An empty description on either side shares no terms, so the result is 0.
		if (d1.size() == 0 || d2.size() == 0) {
			return 0;
		}
		// Iterating the smaller description and probing the larger one gives the same sum with
		// fewer lookups, since the product is symmetric.
		if (d1.size() > d2.size()) {
			Description temp = d1;
			d1 = d2;
			d2 = temp;
		}
		for (String term : d1.keySet()) {
			if (d2.containsKey(term)) {
				sim += d1.get(term) * d2.get(term);
			}
		}
		return sim;
	}
}
