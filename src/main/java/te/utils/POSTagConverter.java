package te.utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.LineNumberReader;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

import te.indexer.Word;

/**
 * converts a String with a PostagSet to another.
 * Instances of it are handled by the POSTagConverterManager,
 * who knows which Tagger uses which tagset file.
 *
 * @see POSTagConverterManager
 */
public class POSTagConverter
{
  /**
   * the HashMap to convert the tags. Is filled corresponding
   * to the mappingFile.
   */
  private HashMap __tagMap;

  /**
   * Leaves __tagMap null, so convert and getConversion would fail on such an object.
   */
  private POSTagConverter ()
  {

  }

  /**
   * Each non-comment, non-empty line must be "source target", split at single spaces. "A  B" with
   * two spaces splits into three parts and is rejected. A later line for the same source overrides
   * an earlier one.
   */
  public POSTagConverter (File POSMappingFile)
    throws IOException
  {
    // first check if we can read the POSMappingFile
    if (!POSMappingFile.canRead())
    {
      throw new IOException("POSTagConverter: cannot read from File '" +
        POSMappingFile.getCanonicalPath() + "'");
    }
    // fill the HashMap with data from config-File
    LineNumberReader lnr = new LineNumberReader(new BufferedReader(new
      FileReader(POSMappingFile)));
    this.__tagMap = new HashMap();
    String line;

    while ((line = lnr.readLine()) != null)
    {
      //comments and empty lines will be escaped
      if (line.startsWith("#") ||
          line.equals(""))
      {
        //escape comments!
      }
      else
      {
        // new TagSet found
        //read the sourceTag and targetTag
        String[] splittedLine = line.split(" ");
        //check if the splittedString looks good:
        if (splittedLine.length != 2 ||
            splittedLine[0] == null  ||
            splittedLine[0].equals("")  ||
            splittedLine[1] == null ||
            splittedLine[1].equals(""))
        {
          // wrong format in the file!
          System.err.println("POSTagConverter: wrong format in POSMappingFile " +
            POSMappingFile.getCanonicalPath());
          System.err.println("POSTagConverter: line " + lnr.getLineNumber() +
            ": '" + line + "'");
          // A bad line stops the whole load, so no partly filled converter is returned.
          throw new IOException("POSTagConverter: wrong format in " +
            "POSMappingFile " +
            POSMappingFile.getName());
        }
        // add the mapping to the tagMap
        this.__tagMap.put(splittedLine[0], splittedLine[1]);
      }
    }
    lnr.close();

  }

  /**
   * converts the POS-Tag given as String in a word.
   * If there is no information in map, the oldtag is
   * taken.
   *
   * @return true if the word has been converted, false if  it hasn't
   */
  public boolean convert (Word word)
  {
    // Changes the word in place. An unmapped tag is kept, and the return value tells whether a
    // mapping existed.
    String oldPOSTag = word.getPos();

    word.setPOS( this.__tagMap.containsKey(oldPOSTag) ?
                 (String) this.__tagMap.get(oldPOSTag) : oldPOSTag);

    return this.__tagMap.containsKey(oldPOSTag);
  }

  /**
   * converts the given String based on the current Postag
   * loaded in the map.
   * If there is no information in map, the oldtag is
   * taken.
   *
   * @return String with the converted Tag
   */
  public String getConversion (String pos)
  {
    if (this.__tagMap.containsKey(pos))
    {
      return (String) this.__tagMap.get(pos);
    }
    else
    {
      return pos;
    }
  }

  /**
   * converts postags for each word in a collection
   *
   *
   * @return true, if at least one tag could be found in the map
   */
  public boolean convertAll (Collection wordCollection)
  {
    boolean ret = false;
    Iterator i = wordCollection.iterator();

    while (i.hasNext())
    {
      Word word = (Word) i.next();
      // |= does not short-circuit, so every word is converted even after a match.
      ret |= this.convert(word);
    }

    return ret;
  }

  /**
   *
   *
   * @param args String[]
   */
  public static void main (String[] args) throws IOException
  {
    if (args.length < 1)
    {
      System.err.println(
        "main:  syntax: java POSTagConverter </path/to/postagfile>");
      System.exit(1);
    }
    System.out.println("file: '" + args[0] + "'");
    POSTagConverter ptc = new POSTagConverter(new File(args[0]));
    // Prints the loaded mapping so a tagset file can be checked.
    System.out.println("TAGS: " + ptc.__tagMap);

  }
}
