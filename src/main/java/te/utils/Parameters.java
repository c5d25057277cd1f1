package te.utils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import te.indexer.Indexer;

/**
 * The settings of the indexer and the taggers, read from Parameters.properties beside this class.
 * The language can be changed per instance.
 */
public class Parameters {

  /**
   * Loaded once, on the first get, and shared by all instances; get is synchronized so the lazy
   * load runs only once.
   */
  private static Properties settings = null;

  private int language;

  /**
   * @param printMessages currently not used
   */
  public Parameters(boolean printMessages) {
    // A missing or non-numeric "language" key makes parseInt throw NumberFormatException here.
    this.language = Integer.parseInt(get("language"));
  }

  private static synchronized String get(String key) {
    if (settings == null) {
      settings = new Properties();
      try {
        // The name is relative, so the file is looked up in this class's package on the class
        // path.
        InputStream in = Parameters.class.getResourceAsStream("Parameters.properties");
        settings.load(in);
        in.close();
      } catch (IOException e) {
        throw new RuntimeException("cannot read Parameters.properties", e);
      }
    }
    return settings.getProperty(key);
  }

  /**
   * @param language 0 German, 1 English
   */
  public void setLanguage(int language) {
    this.language = language;
  }

  public int getLanguage() {
    return language;
  }

  /**
   * @return 0 TnT, 1 BaseTagger, 2 QTag, 3 no tagger
   */
  public int getTagger() {
    // Read from the properties on every call; setLanguage has no effect on which tagger is chosen.
    return Integer.parseInt(get("tagger"));
  }

  public String getQtagPrefix() {
    return Indexer.getBaseDir().getPath() + File.separator + get("qtagPrefix");
  }

  public int getMinFreqCategories() {
    return Integer.parseInt(get("minFreqCategories"));
  }

  /**
   * the file that maps the tags of a tagger for a language to the common tag set
   */
  public static File getTagmapfile(int tagger, int language) {
    // Static, so it ignores the instance's language: tagger 0 and language 1 read the key
    // "tagmap.0.1", resolved against the indexer's base dir.
    return new File(Indexer.getBaseDir(), get("tagmap." + tagger + "." + language));
  }
}
