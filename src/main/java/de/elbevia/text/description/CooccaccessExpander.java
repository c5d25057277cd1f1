/*
 * Expands a word into the words that co-occur with it. It uses a word server that maps words to
 * numbers and back, and a binary co-occurrence index. getInstance lazily creates one shared
 * instance. expand looks up the word's number, reads its co-occurrence rows and maps each row back
 * to a word. main runs a sample expansion over a fixed word list.
 */
package de.elbevia.text.description;

import de.galridor.asv.coocc.BinFileMultCol;
import de.galridor.asv.coocc.BinFileMultColFile;
import de.galridor.asv.wordserver.FileReader;
import de.galridor.asv.wordserver.WordServer;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class CooccaccessExpander implements ExpanderInterface
{

	private BinFileMultCol cooccs;
	private WordServer ws;

	private static CooccaccessExpander instance = null;

	/**
	 * Only the first call builds the instance, and the paths passed on later calls are ignored.
	 */
	public static CooccaccessExpander getInstance (String wordServerFile, String cooccIndexFilePrefix) {
		if (instance == null) {
			instance = new CooccaccessExpander(wordServerFile, cooccIndexFilePrefix);
		}
	   return instance;
	}

	public List expand (String word) {
		List ret = new LinkedList();
		try {
			// An unknown word yields a null number and so an empty list. A NullPointerException
			// anywhere in the lookup returns whatever words were gathered before it.
			Integer wordNumber = ws.getNumberForWord(word);
	
				if (wordNumber != null) {
					List curCooccs = cooccs.getData(wordNumber.intValue()); //returns list of Integer[]-arrays
					for (Iterator j = curCooccs.iterator(); j.hasNext();) {
						Integer curCoocc = ((Integer[])j.next())[0]; //0 for coocc-number
						String curCooccStr = ws.getWordForNumber(curCoocc.intValue());
						ret.add(curCooccStr);
					}
				}
		}
		catch(NullPointerException e) {}

		return ret;
	}



	public static void main(String[] args) {

		LinkedList l = new LinkedList();
		l.add(new String("Stoiber"));
		l.add(new String("Schr\u00c3\u00b6der"));
		l.add(new String("Politiker"));
		l.add(new String("Schr\u00c3\u00b6der"));
		l.add(new String("Rede"));
		l.add(new String("Angela"));
		l.add(new String("Politik"));
		l.add(new String("CDU"));
		l.add(new String("CSU"));
		l.add(new String("SPD"));
		l.add(new String("Bundeskanzler"));

		ExpanderInterface coocc = CooccaccessExpander.getInstance("resources/corpora/de_with_wordnumbers.txt",
																					"resources/corpora/cooccs.txt");

		for (Iterator it = l.iterator(); it.hasNext();) {
			String aktString = (String)it.next();
			System.out.println("Expandiere " + aktString + " mit " + coocc.expand(aktString));
		}
	}

	private CooccaccessExpander(String wordServerFile, String cooccIndexFilePrefix)
	{
		cooccs = new BinFileMultColFile(cooccIndexFilePrefix, 2);
		ws = new FileReader(wordServerFile, true);
	}

}
