package te.utils;

import java.io.FileNotFoundException;

import te.indexer.Indexer;

/**
 * Wrapper to bring all stemming and lemmatizing together
 * <br><br>
 * The reducers are built from the trees found under resources/trees.
 */
public class Stemmer {
	static boolean debug=false;		//Debugging log output

  protected Reducer reduceNN;
  protected Reducer reduceADJ;
  protected Reducer reduceVV;

  /**
   * Static but assigned in the constructor, so each new Stemmer replaces it; getInstance normally
   * builds only one.
   */
  private static MyOddReducer reduceClosedWordclass;
	
	/**
	 * the constructor will create the Reducers for verbs, adjectives, nouns and the closed
	 * word classes from the hard-coded tree files under resources/trees.
	 * @throws RuntimeException if the trees could not be loaded
	 *
	 */
	private Stemmer() {
    // Tree paths are relative to the indexer base directory; adjectives and verbs get true, nouns
    // and the closed classes false.
    try {
      String baseDir   = Indexer.getBaseDir().getPath() + System.getProperty("file.separator");

      reduceNN = new Reducer(baseDir+"resources/trees/de-nouns.tree", false);
      reduceADJ = new Reducer(baseDir+"resources/trees/de-adjectives.tree", true);
      reduceVV = new Reducer(baseDir+"resources/trees/de-verbs.tree", true);
      reduceClosedWordclass = new MyOddReducer(baseDir+"resources/trees/exceptions.txt", false);

		} catch (FileNotFoundException e) {
			throw new RuntimeException("file not found exception: "+e.getMessage(),e);
		}
	}
	
	private static Stemmer instance = null;
	
	/**
	 * Lazy singleton without synchronization: two threads calling this first may both construct a
	 * Stemmer.
	 */
	public static Stemmer getInstance() {
		if (Stemmer.instance == null) Stemmer.instance = new Stemmer(); 
			return Stemmer.instance;			
	}
	
	/**
	 * invert the given word char-by-char
	 * @param torev
	 * @return
	 */
	static String reverse(String torev) {
		// Example: "abc" gives "cba"; an empty string gives an empty string.
		String ret = new String();
		for(int i = torev.length();i>0;i--) ret+=torev.substring(i-1,i);
		return ret;
	}
		
  /**
   * Maps TNT Pos-tags to 1 (nouns), 2 (verbs) and 3 (adjectives), all others to 0 (closed wordclass)
   * @param tag Pos-Tag
   * @return int
   */
  private int mapTags (String tag) {
    // The tag's beginning decides, e.g. "VVFIN" gives 2, "NN" gives 1, "ADJA" gives 3, and "ART"
    // gives 0. A null tag throws NullPointerException.
    int r=0;
    if (tag.startsWith("V")) r=2;   // Verb
    if (tag.startsWith("N")) r=1;   // Noun
    if (tag.startsWith("ADJ")) r=3;   // Adjectif
  	
    return r;
  }

	/**
	 * Picks the reducer from the tag class; every tag outside V, N and ADJ goes to the closed word
	 * class reducer.
	 */
	public String lemmatize(String wordform, String pos) {
    int wortart=mapTags(pos);
		String neuwort;
		
		if(wortart==1) {
      neuwort=reduceNN.reduce(wordform);
		}
		else if(wortart==2) {
				neuwort= reduceVV.reduce(wordform);
		}
		else if(wortart==3) {
      neuwort= reduceADJ.reduce(wordform);
			
		}
		else {
			neuwort= reduceClosedWordclass.reduce(wordform); // all other tags are stemmed as closed wordclass
		}
		
		return neuwort;

	}
	
}
