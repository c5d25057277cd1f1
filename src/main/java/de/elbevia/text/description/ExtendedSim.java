/*
 * Scores a query against a profile using only the maps' keys; the weights are ignored. Each query
 * key that is also a profile key adds directMatchFactor. For each query word number, each
 * co-occurrence row whose word number is among the profile's numbers adds 1. The singleton's
 * constructor opens the word server and the co-occurrence files once.
 */
package de.elbevia.text.description;

import de.galridor.asv.coocc.BinFileMultCol;
import de.galridor.asv.coocc.BinFileMultColFile;
import de.galridor.asv.wordserver.FileReader;
import de.galridor.asv.wordserver.WordServer;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class ExtendedSim
{
	private BinFileMultCol cooccs;

	private WordServer ws;

	private static ExtendedSim instance = null;

	/**
	 * With two query words, one of them also in the profile, the direct part of the score is 4.
	 */
	private static final int directMatchFactor = 4; 

	public static ExtendedSim getInstance(String wordServerFile, String cooccIndexFilePrefix) {
		// Only the first call's file paths take effect; later arguments are ignored.
		if (instance == null)
			instance = new ExtendedSim(wordServerFile, cooccIndexFilePrefix);
		return instance;
	}

	public double sim(Map query, Map profile) {
		double sim = 0;

		// direkte Treffer zaehlen, danach Kookkurrenzen der Anfrage im Profil

		Set profileWords = profile.keySet();
		Set profileWordNumbers = toIntegerSet(profileWords);

		Set queryWords = query.keySet();
		Set queryWordNumbers = toIntegerSet(queryWords);

		Iterator i;
		String curWord;
		for (i = queryWords.iterator(); i.hasNext();) {
			curWord = (String) i.next();
			if (profileWords.contains(curWord)) {
				sim += directMatchFactor;
			}
		}
		Integer curWordNr;
		// Query words the word server cannot map add nothing in this loop, though they can still
		// score as direct matches above.
		for (i = queryWordNumbers.iterator(); i.hasNext();) {
			curWordNr = (Integer) i.next();
			List curCooccs = cooccs.getData(curWordNr);
			for (Iterator j = curCooccs.iterator(); j.hasNext();) {
				// Each row is an Integer array whose first element is the co-occurring word
				// number; every such row found among the profile's numbers adds 1.
				Integer curCoocc = ((Integer[]) j.next())[0];
				if (profileWordNumbers.contains(curCoocc)) {
					sim += 1;
				}
			}

		}
	
		return sim;
	}

	/**
	 * Scores a small query against a profile; needs the corpus files at the given paths.
	 */
	public static void main(String[] argv) {
		Map q = new TreeMap();
		Map p = new TreeMap();
		q.put(new String("Stoiber"), new Double(1));
		q.put(new String("Schr\u00c3\u00b6der"), new Double(1));
		p.put(new String("Politiker"), new Double(1));
		p.put(new String("Schr\u00c3\u00b6der"), new Double(1));
		p.put(new String("Rede"), new Double(1));
		p.put(new String("Angela"), new Double(1));
		p.put(new String("Politik"), new Double(1));
		p.put(new String("CDU"), new Double(1));
		p.put(new String("CSU"), new Double(1));
		p.put(new String("SPD"), new Double(1));
		p.put(new String("Bundeskanzler"), new Double(1));
		ExtendedSim es = ExtendedSim.getInstance(
				"resources/corpora/de_with_wordnumbers.txt",
				"resources/corpora/cooccs.txt");

		double sim = es.sim(q, p);
		System.out.println("Similarity: " + sim);
	}

	private ExtendedSim(String wordServerFile, String cooccIndexFilePrefix) {
		cooccs = new BinFileMultColFile(cooccIndexFilePrefix, 2);
		ws = new FileReader(wordServerFile, true);
	}

	private Set toIntegerSet(Set words) {
		Set ret = new HashSet();
		Iterator i;
		String curWord;
		for (i = words.iterator(); i.hasNext();) {
			curWord = (String) i.next();
			try {
				// Words the word server cannot map, whether it returns null or throws
				// NullPointerException, are left out of the set.
				Integer curNr = ws.getNumberForWord(curWord);
				if (curNr != null)
					ret.add(curNr);
			} catch (NullPointerException mustBeDerivativeNotInWordServer) {
			}
		}
		return ret;
	}
}
