package te.utils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;

import te.indexer.Word;

public class DornseiffLookup {

  /**
   * This relative path is resolved against the working directory, not Indexer.getBaseDir().
   */
  private static String dornseiffFile = "resources/dornseiff/dornseiff.txt"; 
  /**
   * Maps each word string to the Set of its category strings.
   */
  protected Map dornseiff = new HashMap();
  
  private static DornseiffLookup instance = null;
  
  public static DornseiffLookup getInstance() {
    if (instance == null) instance = new DornseiffLookup();
    return instance;
  }
  
  /**
   * ermittelt die Kategorien eines Wortes aus dem Dornseiff
   * @param word das Wort, dessen Kategorien ausgelesen werden sollen
   * @return Set, das alle im Dornseiff verfuegbaren Kategorien enthaelt
   */
  public Set getCategories(Word word) {
    // Returns the stored set itself when found, so changing it changes the lookup. When not found,
    // a new empty set is returned.
    if (dornseiff.containsKey(word.getWordStr()))
      return (Set)dornseiff.get(word.getWordStr());
    else
      return new HashSet();
  }
  
  /**
   * gibt eine Liste aller jemals in einem <code>Types</code>-Objekt ueber
   * den Zugriff auf das Dornseiff ermittelten Kategorien zurueck (ab der
   * Mindestfrequenz aus den Parametern als Wort-Objekt verpackt)
   * @param types eine Liste von Wort-Objekten, fuer die Dornseiff-Kategorien
   * ermittelt werden sollen (also idealerweise <code>Types.workingTypes</code>
   * @param parameters ein <code>Parameters</code>-Objekt
   * @return Liste der Kategorien-Woerter
   */
  public List getCategories(List types, Parameters parameters) {
    // Each type adds its frequency to every category it belongs to. Example: words with
    // frequencies 3 and 2 that share category X give X a frequency of 5. Types missing from the
    // dictionary add nothing.
    List ret = new Vector();
    // wir verwenden eine Map, in der die Kategorien mit ihren Frequenzen
    // eingetragen werden, um schnell auf die Frequenzen zugreifen zu koennen
    Map categories = new HashMap();
    Iterator i = types.iterator();
    while (i.hasNext()) {
      Word curWord = (Word)i.next();
      String curStr = curWord.getWordStr();
      int curFreq = curWord.getFreq();
      
      if (this.dornseiff.containsKey(curStr)) {
        Set curCats = (Set)this.dornseiff.get(curStr);
        Iterator j = curCats.iterator();
        while (j.hasNext()) {
          String curCat = (String)j.next();
          if (!categories.containsKey(curCat))
            categories.put(curCat, new Integer(curFreq));
          else {
            int oldCount = ((Integer)categories.get(curCat)).intValue();
            Integer newCount = new Integer(oldCount+curFreq);
            categories.put(curCat, newCount);
          }
        }
      }
    }
    // jetzt ziehen wir die Kategorien aus der Map in die Liste hinein
    Set keys = categories.keySet();
    Iterator k = keys.iterator();
    while (k.hasNext()) {
      String curCat = (String)k.next();
      int curFreq = ((Integer)categories.get(curCat)).intValue();
      // The threshold is inclusive. The significance is set equal to the summed frequency.
      if (curFreq >= parameters.getMinFreqCategories()) {
        Word w = new Word(curCat, curFreq);
        w.setSig(curFreq);
        ret.add(w);
      }
    }
    // The order follows Word's natural ordering.
    Collections.sort(ret);
    return ret;
  }
  
  
  /**
   * Each line must be exactly word<TAB>category. Other lines are skipped silently. A word listed
   * on several lines collects all its categories in one set, and repeated categories merge.
   */
  private DornseiffLookup() {
    
    StringTokenizer st;
    String line, word, category;
    StringTokenizer st2;
    st = new StringTokenizer(this.getContent(dornseiffFile), "\n");
    while (st.hasMoreTokens()) {
      line = st.nextToken();
      st2 = new StringTokenizer(line, "\t");
      // StringTokenizer skips empty tokens, so consecutive tabs count as one separator.
      if (st2.countTokens() != 2) continue;
      word = st2.nextToken();
      category = st2.nextToken();
      if (!this.dornseiff.containsKey(word)) {
        Set curCategories = new HashSet();
        curCategories.add(category);
        this.dornseiff.put(word, curCategories);
      } else {
        Set curCategories = (Set)this.dornseiff.get(word);
        curCategories.add(category);
        this.dornseiff.put(word, curCategories);
      }
      
    }
    
  }

  /**
   * Each byte becomes one char, with no charset decoding. If the read fails, the trace is printed
   * and the table ends up empty.
   */
  private String getContent(String f) {
    
    String curContent = "";
    File file = new File(f);
  
    try {
    
      FileInputStream fin = new FileInputStream(file);
      BufferedInputStream bin = new BufferedInputStream(fin);
    
      int ch = 0;
      StringBuffer buf = new StringBuffer();
      while ((ch = bin.read()) > -1) {
        buf.append((char)ch);
      }
      
      curContent = buf.toString();
      fin.close();
      bin.close();
      return curContent;
    
    } catch (IOException e) {
      e.printStackTrace();
    }
  
    return curContent;
  
  }
  
}
