package te.utils;

import java.io.IOException;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.NoSuchElementException;

import te.indexer.Word;

import nortavik.LineSegmenter;

/**
 * converts an input String into an tagged Array
 * without any tagging, the dummy tag "N" is added to each
 * word
 */
public class NoTagger 
  implements Iterator
{
/**
 * the String with the tagged data
 */
  private Word[] __taggedData;

/**
 * the lastIndex in the taggedDataArray
 */
  private int __lastIndex;

  private NoTagger ()
  {
    throw new RuntimeException("method not implemented, don't use this");
  }

/**
 * create a new Instance of <code>NoTagger</code>.
 * @param data the String to tag
 * @param parameters the used <code>Parameters</code>
 * @throws POSTagConverterException if there is a problem with the POSTag Converting!
 */
  public NoTagger (String data, Parameters parameters)
    throws POSTagConverterException
  {
   
    // split the String to produce the needed Array
    String [] splittedData;
    // IOException is wrapped unchecked because the constructor declares only
    // POSTagConverterException.
    try
    {
      splittedData = this.StringToArray(data);
    }
    catch(IOException e)
    {
      throw new RuntimeException(e);
    }
    this.__init(splittedData);
  }
  
  public NoTagger (String data, String language, String dataprefix, Parameters parameters) 
    throws POSTagConverterException
  {
    // split the String to produce the needed Array
	  String [] splittedData;
	  try
	  {
	    splittedData = this.StringToArray(data);
	  }
	  catch(IOException e)
	  {
	    throw new RuntimeException(e);
	  }
	  this.__init(splittedData);
  }
  
  public NoTagger (String[] data, String language, Parameters parameters) 
    throws POSTagConverterException
  {
		this.__init(data);
  }
  
  public NoTagger (String[] data, String language, String dataprefix, Parameters parameters) 
    throws POSTagConverterException
  {
		this.__init(data);
  }

  /**
   * Every word gets the tag "N". The entries of the passed array are set to null, so a caller's
   * String[] is emptied after construction.
   */
  private void __init (String[] data)
    throws POSTagConverterException
  {
	// tag Array
    String[] tagged = new String[data.length];
    // fill tagged Array with the dummy Tag
    for(int i = 0; i < tagged.length ; i++) tagged[i] = "N";
    // Array to Word-Array with input and tagged Array
    this.__taggedData = new Word[tagged.length];
    for(int i = 0; i < tagged.length ; i++) {
      this.__taggedData[i] = new Word(data[i], tagged[i]);
      // clean memory
      data[i] = null;
      tagged[i] = null;
      }
    // start at the first word
    this.__lastIndex = 0;
  }


/**
 * converts a line separated string to an String-Array
 * @param data the string to convert
 * @return String[] the converted String
 * @throws IOException if something goes wrong
 */
  private String[] StringToArray (String data) throws IOException
  {
    // Each line from the segmenter is split again at newlines, and every piece becomes one word.
    // An empty line gives one empty word, because String.split returns [""] for "".
    LineSegmenter tntfp = new LineSegmenter(data);

    LinkedList list = new LinkedList();
    String line;

    String[] splitted;

    while ((line = tntfp.readLine()) != null)
    {
      splitted = line.split("\\n");
      for (int i = 0; i < splitted.length;i++)
      {
        list.add(splitted[i]);
      }
    }

    //liste in String-Array konvertieren
    return (String[]) list.toArray(new String[list.size()]);

  }
  // Metoden des Iterator-Interface
  /*******************************************/

/**
 *
 * @return true if hasNext()
 */
  public boolean hasNext ()
  {
    if (this.__lastIndex < this.__taggedData.length)
      return true;
    else
      return false;
  }

/**
 * @return the next tagged word as an object
 */
  public Object nextWithOriginalTag ()
  {
    // Same as next(), since the tags stay "N" and there is nothing to convert.
    if (this.hasNext())
      return this.__taggedData[this.__lastIndex++];
    else
      throw new NoSuchElementException();
  }

/**
 * @return the next tagged word as an object
 */
  public Object next ()
  {
    Word aktWord = (Word) this.nextWithOriginalTag();
    //nothing to convert

    return aktWord;
  }

/**
 * is not implemented!
 */
  public void remove ()
  {
  }

}
