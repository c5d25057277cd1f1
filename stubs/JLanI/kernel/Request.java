/*
 * Stand-in for the language identifier JLanI, which no package repository serves: what to
 * identify (the text), how many of its words to check, and whether the result keeps only the
 * languages that scored.
 */
package JLanI.kernel;

public class Request {

	private String sentence;
	private boolean reduce;
	private int wordsToCheck = Integer.MAX_VALUE;

	public void setSentence(String sentence) throws RequestException {
		if (sentence == null) {
			throw new RequestException("no text to identify");
		}
		this.sentence = sentence;
	}

	public String getSentence() {
		return sentence;
	}

	/** true: languages none of whose words were found are left out of the result */
	public void setReduce(boolean reduce) {
		this.reduce = reduce;
	}

	public boolean isReduce() {
		return reduce;
	}

	/** the first n words of the text are checked */
	public void setWordsToCheck(int n) throws RequestException {
		if (n < 1) {
			throw new RequestException("at least one word must be checked, not " + n);
		}
		this.wordsToCheck = n;
	}

	public int getWordsToCheck() {
		return wordsToCheck;
	}
}
