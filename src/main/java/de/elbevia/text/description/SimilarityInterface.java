package de.elbevia.text.description;

/**
 * Common contract of all measures handed out by SimilarityFactory.
 */
public interface SimilarityInterface {
	/**
	 * Computes the similarity of two descriptions.
	 * @param d1
	 * @param d2
	 * @return the similarity value
	 * */
	double sim(Description d1, Description d2);
	
	
}
