/*
 * Stand-in for the language identifier JLanI, which no package repository serves: the scores of
 * an evaluated Request, language code ("de", "en") to the share of checked words found in that
 * language's word list.
 */
package JLanI.kernel;

import java.util.HashMap;

public class Response {

	private final HashMap<String, Double> result;

	Response(HashMap<String, Double> result) {
		this.result = result;
	}

	public HashMap<String, Double> getResult() {
		return result;
	}
}
