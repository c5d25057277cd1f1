package te.utils;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.Hashtable;

public class MyOddReducer {
  /**
   * Maps a word form to its reduced form, read from tab-separated lines.
   */
  Hashtable grfHT = new Hashtable(400);
  boolean ignoreCase;
  
    static boolean d = false;

  public MyOddReducer(String filename, boolean ignoreCase){
    this.init(filename);
    this.ignoreCase = ignoreCase;
  }


  private void init(String filename) {
    String zeile = null;
    String[] spalten = null;

    try {
      BufferedReader input = new BufferedReader(new FileReader(filename));
      
      while ((zeile = input.readLine()) != null){
	
	// The limit of 2 splits only at the first tab, so any further tabs stay in the reduced form.
	// A line without a tab (an empty one, too) gives no reduced form and is skipped.
	spalten = zeile.split("\t", 2);
	
	if (spalten.length > 1)
	  grfHT.put(spalten[0],spalten[1]);
      }
    }    
    catch (FileNotFoundException fnfe){
      // A missing file leaves the table empty, and reduce then returns every word unchanged.
      System.err.println("Datei '"+filename+
			 "' nicht gefunden.\nArbeite ohne Grundformreduktion von Wortformen aus geschlossenen Wortklassen.");
      
    }
    catch (IOException ioe){
      ioe.printStackTrace();
    }
    
  }


  public String reduce(String wort){
    String reduced;

    // Only the first character is lowercased. The table is searched with this altered form.
    if (ignoreCase)
        wort = wort.substring(0,1).toLowerCase() + wort.substring(1);

    // Forms not in the table are returned unchanged.
    if ((reduced = (String)grfHT.get(wort)) == null)
      reduced = wort;

    if (d)
        System.err.println(wort + " --> " + reduced);

    return reduced;
  }

  
}
