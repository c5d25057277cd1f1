/*
 * Lazily loads a properties file named by configFilename, relative to the working directory, into
 * one shared Config instance. getProperty looks up keys directly, and getReducers selects reducer
 * file entries from the same properties. configFilename must be set before the first getInstance
 * call, because later calls reuse the loaded instance.
 */
package de.galridor.asv.basetagger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * several config values in one Singleton
 * 
 */
public class Config {

  private static Config instance = null;
  public static String configFilename = "BaseTagger.ini";
  private Properties props = new Properties();
  

  private Config() throws FileNotFoundException, IOException {
    props.load(new FileInputStream(configFilename));
  }

  
  
  /**
   * Returns null for absent keys.
   */
  public String getProperty(String key) {
    return props.getProperty(key, null);
  }

  
  /**
   * get all Reducers
   * 
   * @return a <code>Map</code> of readable <code>File</code>s by their "Reducer_" keys
   */
  public Map getReducers() {
    HashMap hash = new HashMap();
    for (Enumeration names = props.propertyNames(); names.hasMoreElements();) {
      String key = (String) names.nextElement();
      // A key needs the prefix, something after it, and exactly three underscore-separated parts,
      // e.g. Reducer_de_nouns; Reducer_nouns and Reducer_de_nouns_x are ignored, as are values
      // naming unreadable files.
      if(key.startsWith("Reducer_") & key.length() > "Reducer_".length()){
        if(key.split("_").length==3){
          String value = props.getProperty(key);
          System.err.println("found key "+key+" with val "+value);
          File file = new File(value);
          if(file.canRead())
            hash.put(key, file);
        }
      }
      
    }
    System.out.println(hash);
    return hash;
  }

  /**
   * Not synchronized; a missing file exits with status 1 and any other read failure with status 2,
   * so this method never returns null.
   */
  public static Config getInstance() {
    if (instance == null) {
      try {
        instance = new Config();
      } catch (FileNotFoundException e) {
        System.err
            .println("Config.getInstance(): cannot find the needed configfile "
                + configFilename);
        System.err.println("Config.getInstance():  " + e.getLocalizedMessage());
        System.exit(1);
      } catch (IOException e) {
        System.err
            .println("Config.getInstance(): Exception cought while building Config object:");
        e.printStackTrace();
        System.exit(2);
      }
    }
    return instance;
  }

  public static void main(String[] args) {
    Config.getInstance().getReducers();
  }

  
}
