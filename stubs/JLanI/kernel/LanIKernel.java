/*
 * Stand-in for the language identifier JLanI, which no package repository serves. It tells
 * German ("de") from English ("en"): each language's score is the share of the checked words of
 * the text that stand in the word list of that language shipped below (its most frequent words).
 */
package JLanI.kernel;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class LanIKernel {

	private static final String[][] WORDLISTS = {
		{"de", "der die das den dem des ein eine einer eines einem einen und oder aber doch nicht "
			+ "nur auch noch schon sehr ist sind war waren wird werden wurde wurden hat haben hatte "
			+ "hatten sein bin bist seid ich du er sie es wir ihr mich mir dich dir uns euch sich ihm "
			+ "ihn ihnen mein meine dein deine seine seinen ihre ihren unser unsere mit von zu zum zur "
			+ "bei nach aus auf f\u00fcr \u00fcber unter vor hinter neben zwischen durch gegen ohne um "
			+ "an im am ins vom beim als wie wenn dass da\u00df weil ob denn damit dann da hier dort "
			+ "jetzt heute immer wieder kein keine keinen viel viele mehr alle alles jeder jede jedes "
			+ "dieser diese dieses diesem diesen man wer was wo warum welche welcher kann k\u00f6nnen "
			+ "muss m\u00fcssen soll sollen will wollen darf gibt ja nein nichts etwas gut neue neuen "
			+ "zwei drei sowie bis seit w\u00e4hrend"},
		{"en", "the of and a an to in is are was were be been being have has had do does did not "
			+ "no yes or but if then than that this these those it its he she they we you i me him "
			+ "her them us my your his their our what which who whom whose when where why how all any "
			+ "some many much more most other such only also very can could will would shall should "
			+ "may might must from by with for on at as about into over after before under between "
			+ "through during without again there here so up out just now new one two first because "
			+ "while each"},
	};

	private static LanIKernel instance;

	private final Map<String, Set<String>> wordLists = new LinkedHashMap<String, Set<String>>();

	private LanIKernel() {
		for (String[] list : WORDLISTS) {
			wordLists.put(list[0], new HashSet<String>(Arrays.asList(list[1].split(" "))));
		}
	}

	public static synchronized LanIKernel getInstance() throws DataSourceException {
		if (instance == null) {
			instance = new LanIKernel();
		}
		return instance;
	}

	public Response evaluate(Request request) throws RequestException {
		if (request.getSentence() == null) {
			throw new RequestException("the request holds no text");
		}
		Map<String, Integer> found = new LinkedHashMap<String, Integer>();
		for (String language : wordLists.keySet()) {
			found.put(language, 0);
		}
		int checked = 0;
		for (String word : request.getSentence().toLowerCase().split("[^\\p{L}]+")) {
			if (word.length() == 0) {
				continue;
			}
			if (checked == request.getWordsToCheck()) {
				break;
			}
			checked++;
			for (Map.Entry<String, Set<String>> list : wordLists.entrySet()) {
				if (list.getValue().contains(word)) {
					found.put(list.getKey(), found.get(list.getKey()) + 1);
				}
			}
		}
		HashMap<String, Double> result = new HashMap<String, Double>();
		for (Map.Entry<String, Integer> count : found.entrySet()) {
			double score = (checked == 0) ? 0.0 : (double) count.getValue() / checked;
			if (score > 0 || !request.isReduce()) {
				result.put(count.getKey(), score);
			}
		}
		return new Response(result);
	}
}
