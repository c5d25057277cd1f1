/*
 * Holds one shared registry that maps measure names to similarity implementations and records
 * which one is the default. getInstance creates the single instance on first use. Its constructor
 * registers four measures under fixed keys and selects "simple" as the default. Callers then look
 * up a measure by name or take the default, and setDefaultSimilarity only assigns processors
 * already in the map.
 */
package de.elbevia.text.description;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class SimilarityFactory {
	/**
	 * Created lazily by getInstance and reused for every later call.
	 */
	private static SimilarityFactory instance = null;
	private Map<String, SimilarityInterface> similarityMap = null;
	private SimilarityInterface defaultSimilarity;
	
	private SimilarityFactory() {
		similarityMap = new HashMap<String, SimilarityInterface>(5);
		similarityMap.put("cosine", new CosineSimilarityProcessor());
		similarityMap.put("simple", new CommonTermsSimilarityProcessor());
		similarityMap.put(ScalarProductSimilarityProcessor.NAME, new ScalarProductSimilarityProcessor());
		similarityMap.put("random", new RandomWalkerSimilarityProcessor());
		// Must run after the puts, because setDefaultSimilarity throws for a name not yet in the
		// map.
		setDefaultSimilarity("simple");
	}
	
	public static SimilarityFactory getInstance() {
		if (instance == null) {
			instance = new SimilarityFactory();
		}
		return instance;
	}
	
	/**
	 * Returns null for an unknown name, unlike setDefaultSimilarity, which throws.
	 */
	public SimilarityInterface getSimilarityObject(String measureName) {
		return similarityMap.get(measureName);
	}
	
	/**
	 * Returns the HashMap's own key view, not a copy.
	 */
	public Set<String> getSimilarityMeasureNames() {
		return similarityMap.keySet();
	}
	
	public void setDefaultSimilarity(String measureName) {
		if (similarityMap.containsKey(measureName)) {
			defaultSimilarity = getSimilarityObject(measureName);
		} else {
			throw new RuntimeException("\u00c3\u20achnlichkeitsma\u00c3\u009f " + measureName + " ist nicht bekannt!");
		}
	}
	
	public SimilarityInterface getDefaultSimilarity() {
		if (defaultSimilarity == null) {
			throw new RuntimeException("kein default-\u00c3\u20achnlichkeitsma\u00c3\u009f gesetzt!");
		}
		return defaultSimilarity;
	}
	
	
}
