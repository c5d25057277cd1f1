/*
 * Lazily created singleton that hands out expanders by name and caches each one in a map, so each
 * expander is built only once. A null or empty name means "cooccaccess", matched without regard to
 * case; any other name throws a RuntimeException.
 */
package de.elbevia.text.description;

import java.util.HashMap;

public class ExpanderFactory {

	private static ExpanderFactory instance;
	private HashMap ExpanderContainer;

	private ExpanderFactory() {
		ExpanderContainer = new HashMap();
	}

	public static synchronized ExpanderFactory getInstance() {
		if (instance == null)
			instance = new ExpanderFactory();
		return instance;
	}

	public ExpanderInterface create(String whichExpander) {
		if (whichExpander == null || whichExpander.equals(""))
			whichExpander = "cooccaccess";
		// The cache key is the name exactly as given, so spellings that differ only in case are
		// stored under separate keys.
		if (ExpanderContainer.containsKey(whichExpander))
			return (ExpanderInterface) ExpanderContainer.get(whichExpander);
		if (whichExpander.equalsIgnoreCase("cooccaccess")) {
			ExpanderInterface coocc = CooccaccessExpander
					.getInstance("resources/corpora/de_with_wordnumbers.txt",
							"resources/corpora/cooccs.txt");
			ExpanderContainer.put(whichExpander, coocc);
			return coocc;
		} else {
			throw new RuntimeException(
					"ExpanderFactory.create(): don't know the Expander-Class for "
							+ whichExpander);
		}
	}

}
