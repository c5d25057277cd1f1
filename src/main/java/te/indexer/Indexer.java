package te.indexer;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import te.utils.BaseTaggerConvertIterator;
import te.utils.ExternalData;
import te.utils.KnowledgeBase;
import te.utils.NoTagger;
import te.utils.POSTagConverterException;
import te.utils.POSTagConverterManager;
import te.utils.Parameters;
import te.utils.QTagIterator;
import te.utils.TNTInterface;

/**
 * Indexes a text: segments and tags it with the tagger the Parameters name, drops the stop words,
 * counts each type and weighs it against its frequency in the corpus of the KnowledgeBase.
 */
public class Indexer {

  private Parameters parameters = new Parameters(true);
  private List<Word> types = new Vector<Word>();

  public Indexer() {
  }

  /**
   * @return the folder that holds resources/: the working folder, or the system property
   *         te.basedir where it is set
   */
  public static File getBaseDir() {
    // The default "." resolves against the JVM's working folder.
    return new File(System.getProperty("te.basedir", "."));
  }

  /**
   * @param language 0 German, 1 English
   */
  public static String getWordserverFilename(int language) {
    // Any language other than 1 gives the German files.
    return new File(getBaseDir(), "resources/wordserver/" + (language == 1 ? "en" : "de")).getPath();
  }

  public static String getCooccIndexFilename(int language) {
    return new File(getBaseDir(), "resources/coocc/" + (language == 1 ? "en" : "de")).getPath();
  }

  /**
   * @param language 0 German, 1 English
   */
  public void setLanguage(int language) {
    parameters.setLanguage(language);
  }

  /**
   * Indexes the text. Each type gets its frequency in the text and the significance
   * freq * ln(corpus length / corpus frequency), a word the corpus lacks counting as seen once.
   */
  public void prepare(String text) {
    int language = parameters.getLanguage();
    Set stopWords = ExternalData.getInstance(language).getStopWordMap();
    Map<String, Word> counted = new HashMap<String, Word>();
    // A blank text is not tagged at all and leaves no types.
    Iterator tagged = text.trim().length() == 0 ? null : tag(text, language);
    while (tagged != null && tagged.hasNext()) {
      Word word = (Word) tagged.next();
      String str = word.getWordStr();
      // Tokens without a letter, such as numbers and punctuation, are dropped, and so are stop
      // words, checked in lower case.
      if (!str.matches(".*\\p{L}.*") || stopWords.contains(str.toLowerCase())) {
        continue;
      }
      // Types are keyed by the exact string, so case variants count apart. The first occurrence's
      // Word, with its tag, stands for the type.
      Word type = counted.get(str);
      if (type == null) {
        word.setFreq(1);
        counted.put(str, word);
      } else {
        type.setFreq(type.getFreq() + 1);
      }
    }
    KnowledgeBase knowledgeBase = KnowledgeBase.getInstance(language, 1, true);
    // Any language other than 1 uses the German corpus length.
    double corpusLength = language == 1 ? KnowledgeBase.EN_LENGTH : KnowledgeBase.DE_LENGTH;
    for (Word type : counted.values()) {
      // The floor of 1 avoids dividing by zero. With a corpus of 1,000,000, corpus frequency 100
      // and 3 hits in the text: 3 * ln(10,000) ≈ 27.6.
      int corpusFreq = Math.max(1, knowledgeBase.getCorpusFreq(type));
      type.setSig(type.getFreq() * Math.log(corpusLength / corpusFreq));
    }
    // Each call replaces the types of the previous text.
    types = new Vector<Word>(counted.values());
    Collections.sort(types);
  }

  private Iterator tag(String text, int language) {
    POSTagConverterManager converters = POSTagConverterManager.getInstance();
    try {
      // 0 is TNT, 2 is QTag and 3 tags nothing. Any other value uses the base tagger with the tag
      // map of tagger 1.
      switch (parameters.getTagger()) {
        case 0:
          converters.setTagfileForTagger("TNT", Parameters.getTagmapfile(0, language));
          return new TNTInterface(text, language).getIter();
        case 2:
          converters.setTagfileForTagger("QT", Parameters.getTagmapfile(2, language));
          return new QTagIterator(text, parameters);
        case 3:
          return new NoTagger(text, parameters);
        default:
          converters.setTagfileForTagger("BT", Parameters.getTagmapfile(1, language));
          return new BaseTaggerConvertIterator(text, language);
      }
    } catch (POSTagConverterException e) {
      // Wrapped as unchecked, so prepare declares no exception.
      throw new RuntimeException(e);
    }
  }

  /**
   * @return the types of the prepared text whose tag begins with posPrefix, most significant first
   */
  public List<Word> getFilteredTerms(String posPrefix) {
    List<Word> ret = new Vector<Word>();
    for (Word type : types) {
      // An empty prefix matches every type.
      if (type.getPos().startsWith(posPrefix)) {
        ret.add(type);
      }
    }
    return ret;
  }

  /**
   * @return every type of the prepared text, most significant first
   */
  public List<Word> getTypes() {
    // This is the list itself, not a copy, until the next prepare replaces it.
    return types;
  }
}
