package te.utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.HashSet;
import java.util.Set;

import org.apache.log4j.Logger;

import te.indexer.Indexer;

/**
 * Class to read the stopword and stop morpheme sets
 * from the given files. if a file cannot be read the
 * error is logged and the set stays empty.
 */ 
public class ExternalData 
{
  private static Logger _log;
  private static ExternalData _instance = null;
  private int lang;

  private static final String deStFile = "resources/stopwords/destopp.txt";
  private static final String enStFile = "resources/stopwords/enstopp.txt";
  private static final String stMorFile = "resources/stopwords/stopMorphemes.txt";

  /**
   * These sets are static and shared by all instances. Creating an instance for another language
   * replaces them, so old references see the new data.
   */
  private static Set stopWords = new HashSet();
  private static Set stopMorphemes = new HashSet();

  /**
   * returns the unique instance of ExternalData
   * @param lang the language for which data should be loaded. If it differs
   * from the language of the current instance, a new instance is created
   * and the language specific data is reloaded
   * @return instance of ExternalData
   */
  public static ExternalData getInstance(int lang) 
  {
    // A new instance is built, and the files reread, only when the language differs from the
    // current instance.
    if (_instance == null || _instance.lang != lang)
    {
      _instance = new ExternalData(lang);
    }

    return _instance;
  }

  /**
   * gets stopwords etc.
	 */
  private ExternalData(int lang) 
  {
    // The logger is set before getData so that readSet can log failures.
    _log = Logger.getLogger(ExternalData.class.getName());
    this.getData(lang);
    this.lang = lang;
  }

  // VALUE RETURNING METHODS
  /*******************************************************/
  /**
   * Gets set of stop words for given language
   */
  public Set getStopWordMap() 
  { 
    return ExternalData.stopWords;
  }

  /**
   * load stopMorphemes (only german)
   * @return the set with stopMorphemes
   */
  public Set getStopMorphemes()
  {
    return ExternalData.stopMorphemes;
  }
  // PRIVATE METHODS
  /*******************************************************/

  /**
   * loads the data for the given language (0: German, 1: English)
   */
  private void getData(int l) 
  {

    // English does not reassign stopMorphemes, so it keeps what an earlier German load stored, or
    // stays empty. Any other language leaves both sets unchanged.
    if (l == 0) {
      this.stopWords = readSet(deStFile);
      this.stopMorphemes = readSet(stMorFile);
    }
    else if (l == 1) {
      this.stopWords = readSet(enStFile);
    }
  }

  /**
   * reads data from given file (filename is relative to indexer
   * base dir)
   * @param fileName the relative path, with filename of file which entries
   * you want to get into the set
   * @return the set with entries from given file
   */
  private Set readSet(String fileName)
  {
    // The path is relative to Indexer.getBaseDir(). The file is read as ISO-8859-15, with each
    // whole line, untrimmed, as one entry. On any exception the lines read so far are returned.
    Set ret = new HashSet();
    String line = null;

    try 
    {
      FileInputStream fin = null;
      BufferedReader myInput = null;

      File stFile = new File(Indexer.getBaseDir(), fileName);
      fin = new FileInputStream(stFile);

      myInput = new BufferedReader(new InputStreamReader(fin, 
        Charset.forName("ISO-8859-15")));
      // Zeile einlesen
      while ((line = myInput.readLine()) != null) 
      {
        ret.add(line);
      }
      return ret;
    }
    catch (Exception e) 
    {
      e.printStackTrace();
      _log.fatal("failed reading stop word lists",e);
    }

    return ret;

  }

}
