/*
 * Tests Description, a map from terms to numeric weights: trimming and dropping entries on put,
 * summing, cutting to the heaviest terms, and the similarity measures that SimilarityFactory hands
 * out by name. desc reads its arguments as alternating key and weight.
 */
package de.elbevia.text.description;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class DescriptionTest {

	private static Description desc(Object... keysAndWeights) {
		Description d = new Description();
		for (int i = 0; i < keysAndWeights.length; i += 2) {
			d.put((String) keysAndWeights[i], (Number) keysAndWeights[i + 1]);
		}
		return d;
	}

	@Test
	public void putTrimsKeysAndDropsZeroWeights() {
		// Integer and Double weights are both accepted. Asking for an absent key gives 0.0, not
		// null.
		Description d = desc(" haus ", 2.0, "auto", 1);
		assertEquals(2.0, d.get("haus"), 0);
		d.put("haus", 0.0);
		assertFalse(d.containsKey("haus"));
		assertEquals(0.0, d.get("garten"), 0);
	}

	@Test
	public void addSumsWeightsInPlaceAndIntoANewDescription() {
		Description d1 = desc("b", 1.0, "a", 1);
		Description d2 = desc("a", 2.0, "c", 4.0);
		// The static add builds a new description and leaves d1 at two entries. The instance add
		// below changes d1 and returns it.
		Description sum = Description.add(d1, d2);
		assertEquals(3.0, sum.get("a"), 0);
		assertEquals(1.0, sum.get("b"), 0);
		assertEquals(4.0, sum.get("c"), 0);
		assertEquals(2, d1.size());
		assertEquals(3, Description.add(new Description(), sum).size());
		assertSame(d1, d1.add(d2));
		assertEquals(sum, d1);
	}

	@Test
	public void cutKeepsTheHeaviestTerms() {
		Description d = desc("a", 1000, "b", 2, "c", 300, "d", 4, "j", 120);
		// Keeps a (1000), c (300) and j (120), dropping d (4) and b (2).
		Description cut = d.cut(3);
		assertEquals(3, cut.size());
		assertTrue(cut.keySet().containsAll(java.util.Arrays.asList("a", "c", "j")));
		// Cutting to a size the description already has returns the same object. Repeated cutFast
		// with the same size returns one shared result.
		assertSame(d, d.cut(5));
		assertSame(d.cutFast(2), d.cutFast(2));
	}

	@Test
	public void similarityMeasures() {
		SimilarityFactory f = SimilarityFactory.getInstance();
		Description d1 = desc("a", 1.0, "b", 2.0, "c", 3.0);
		Description d2 = desc("b", 2.0, "c", 1.0, "d", 5.0, "e", 1.0);
		// Simple counts shared terms: b and c give 2. Scalar gives b 2·2 plus c 3·1, which is 7.
		assertEquals(2.0, f.getSimilarityObject("simple").sim(d1, d2), 0);
		assertEquals(7.0, f.getSimilarityObject("scalar").sim(d1, d2), 1e-9);
		// Cosine is 7 over the lengths √(1+4+9) and √(4+1+25+1). The arguments are passed in
		// swapped order here.
		assertEquals(7.0 / (Math.sqrt(14) * Math.sqrt(31)), f.getSimilarityObject("cosine").sim(d2, d1), 1e-9);
		assertEquals(0.75, f.getSimilarityObject("random").sim(d1, d2), 0);
		assertEquals(0.0, f.getDefaultSimilarity().sim(d1, new Description()), 0);
		assertEquals(2.0, f.getDefaultSimilarity().sim(d1, d2), 0);
	}
}
