package de.elbevia.text.description;

/**
 * RandomWalkerSimilarityProcessor returns something like the similarity.
 * The smaller one is compared to the bigger one.
 */
public class RandomWalkerSimilarityProcessor  extends AbstractSimilarityProcessor implements SimilarityInterface {

	/**
	 * @return das Verhältnis der Größe der kleineren zur Größe der größeren
	 *         Description, 0 falls eine davon leer ist
	 */
	public double sim(Description d1, Description d2) {
        checkInputValues(d1,d2);
        // An empty description on either side gives 0, which also prevents a division by zero.
        // Sizes 3 and 4 give 0.75 in either argument order.
        if (d1.size() == 0 || d2.size() == 0)
            return 0;
        else{
        	return  (d1.size() < d2.size())? ((double)d1.size()/d2.size()):((double)d2.size()/d1.size()); 
        }
        
	}

}
