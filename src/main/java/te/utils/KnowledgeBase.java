package te.utils;

import de.galridor.asv.coocc.BinFileMultCol;
import de.galridor.asv.coocc.BinFileMultColFile;
import de.galridor.asv.coocc.BinFileMultColPreparer;
import de.galridor.asv.coocc.BinFileMultColRam;
import de.galridor.asv.wordserver.FileReader;
import de.galridor.asv.wordserver.WordServer;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import te.indexer.Indexer;
import te.indexer.Word;

public class KnowledgeBase {

  private BinFileMultCol cooccs;
  private WordServer ws;
  private boolean stemming;
  private int access;

  /**
   * Cached per language only. Asking for a different access or stemming setting replaces that
   * language's entry, so alternating between settings reloads the files each time.
   */
  private static Map<Integer,KnowledgeBase> instanceMap = new HashMap<Integer,KnowledgeBase>();

  public static int DE_LENGTH = 388267333;
  public static int EN_LENGTH = 257854445;

  /**
   * gives the instance of the KnowledgeBase class for the
   * given parameters.If an instance with the same parameters
   * has already been generated, it's this instance which will be returned
   *
   * @param language should be 0 for German, 1 for English, see
   *  <code>te.utils.Parameters</code>
   * @param access 1 for access in RAM, 0 for access on file
   * @param stemming whether the stemmed data is used; otherwise the full (".full") files are used
   * @return instance of KnowledgeBase corresponding to given parameters
   */
  public static KnowledgeBase getInstance(int language, int access, boolean stemming) {
    return getInstance(language, access, stemming, true);
  } // getInstance(int,int,boolean)

  /**
   * gives the instance of the KnowledgeBase class for the
   * given parameters.If an instance with the same parameters
   * has already been generated, it's this instance which will be returned
   *
   * @param language should be 0 for German, 1 for English, see
   *  <code>te.utils.Parameters</code>
   * @param access 1 for access in RAM, 0 for access on file
   * @param stemming whether the stemmed data is used; otherwise the full (".full") files are used
   * @param printMessages currently not used
   * @return instance of KnowledgeBase corresponding to given parameters
   */
  public static synchronized KnowledgeBase getInstance(int language, int access, boolean stemming, boolean printMessages) {

    Integer key = new Integer(language);

    KnowledgeBase instance = instanceMap.get(new Integer(language));
    // Synchronized so that concurrent callers do not build two instances for the same language at
    // once.
    if (instance == null ||
      access != instance.access ||
      stemming != instance.stemming ) {
      instance = new
      KnowledgeBase(Indexer.getWordserverFilename(language),Indexer.getCooccIndexFilename(language),access,stemming);
      instanceMap.put(key, instance);
    }
    return instance;
  } // getInstance(int,int,boolean,boolean)

  private KnowledgeBase(String wordserverFile, String cooccIndexFilePrefix, int access,
                        boolean stemming) {
    this(wordserverFile,cooccIndexFilePrefix,access,stemming,true);
  } // KnowledgeBase(String,String,int,boolean)

  /**
   * When stemming is false, ".full" is appended to both names, so "x" becomes "x.full".
   * printMessages is not read.
   */
  private KnowledgeBase(String wordserverFile, String cooccIndexFilePrefix, int access,
                        boolean stemming, boolean printMessages) {

    this.stemming = stemming;
    this.access = access;
    String wsFileName;
    String coocPrefix;
    if (!stemming) {
      wsFileName    = wordserverFile + ".full";
      coocPrefix    = cooccIndexFilePrefix + ".full";
    }
    else {
      wsFileName    = wordserverFile;
      coocPrefix    = cooccIndexFilePrefix;
    }

    // Constructed before the readers open the same prefix. The object itself is not kept.
    new BinFileMultColPreparer(coocPrefix, 2);
    // 1: RAM access
    if (access == 1) {
      cooccs = new BinFileMultColRam(coocPrefix, 2);
    }
    // 0: file access
    if (access == 0) {
      cooccs = new BinFileMultColFile(coocPrefix, 2);
    }
    this.ws     = new FileReader(wsFileName, true);
  } // KnowledgeBase(String,String,int,boolean,boolean)

  public int getCorpusFreq(Word word) {
    return this.getCorpusFreq(word.getWordStr());
  } // getCorpusFreq(Word)

  /**
   * Returns -1 for an unknown word or an empty result. Otherwise it returns the first column of
   * the first row, warning if there are several rows.
   */
  public int getCorpusFreq(String word) {

    Integer num = ws.getNumberForWord(word);
    if (num == null) {
      return -1;
    } else {
      List list = cooccs.getData(num.intValue());
      if (list.size() > 1) {
        System.err.println("cooccaccess returns more than one value for a given word: " + list.toString() + "\nreturning the first");
      }
      else if (list.size() < 1) {
        System.err.println("coocaccess returns an empty list!");
        return -1;
      }
      return ((Integer[])list.get(0))[0];
    }
  } // getCorpusFreq(String)


} // class KnowledgeBase
