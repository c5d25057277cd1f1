/*
 * Streams the words of a text through the BaseTagger and relabels each part-of-speech tag with the
 * converter for that tagger's tagset. The tagger yields one chunk of WordBase entries at a time,
 * and each chunk is copied into Word objects and walked by index. One word is always read ahead
 * into nextWord. A tagset file must already be registered under "BT" in POSTagConverterManager, as
 * main does, or construction throws.
 */
package te.utils;

import de.galridor.asv.basetagger.BaseTaggerInterface;
import de.galridor.asv.basetagger.BaseTaggerIterator;
import de.galridor.asv.basetagger.NullWriter;
import de.galridor.asv.basetagger.WordBase;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileReader;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.Iterator;
import java.util.NoSuchElementException;

import te.indexer.Word;

/**
 * iterates the Words of a text tagged by the BaseTagger and
 * converts their Tags with the POSTagConverter of the BaseTagger.
 */
public class BaseTaggerConvertIterator implements Iterator
{
  private BaseTaggerIterator bti;
  /**
   * Read-ahead word returned by the next call; it is null once the stream is used up.
   */
  private Word nextWord;
  private Word[] currentSentence;
  private int    currentElement;
  private POSTagConverter posConv;

  private BaseTaggerConvertIterator ()
  {
    throw new RuntimeException("don't use this method");
  }

  public BaseTaggerConvertIterator (String text,
                                    int language)
    throws POSTagConverterException
  {
    // Any code other than 0 or 1 leaves lang null, and null is passed on to the tagger.
    String lang = null;

    // 0: German
    if (language == 0)
    {
      lang = "de";
    }

    // 1: English
    if (language == 1)
    {
      lang = "en";
    }

    BufferedWriter nullwriter = new NullWriter(new StringWriter());

    this.bti = new BaseTaggerInterface(
       new BufferedReader(new StringReader(text)), nullwriter, lang, false, false, false,
       BaseTaggerIterator.RESOURCE_PATH).getIter();

    // 1: converter for the BaseTagger tagset
    this.posConv = POSTagConverterManager.getInstance().
                     getConverter(1);

    // The first chunk and the read-ahead word are loaded here so that hasNext is correct before
    // the first next call.
    currentSentence = this.convertToWords(this.bti.nextChunk());
    this.setNextWord();

  }

  public BaseTaggerConvertIterator (String text,
                                    String language,
                                    String resource_path)
    throws POSTagConverterException
  {
    BufferedWriter nullwriter = new NullWriter(new StringWriter());

    this.bti = new BaseTaggerInterface(
       new BufferedReader(new StringReader(text)), 
       nullwriter, language, false, false, false, resource_path).getIter();

    // 1: converter for the BaseTagger tagset
    this.posConv = POSTagConverterManager.getInstance().
                     getConverter(1);

    currentSentence = this.convertToWords(this.bti.nextChunk());
    this.setNextWord();

  }

  private Word[]  convertToWords (WordBase[] wb)
  {
    Word[] ret = new Word[wb.length];

    for (int i = 0; i < wb.length; i++)
    {
      ret[i] = this.WordBaseToWord(wb[i]);
    }

    return ret;

  }

  private void setNextWord ()
  {
    // When the chunk is used up, a new chunk is loaded only if the tagger has more; otherwise
    // nextWord keeps the null that nextWithOriginalTag left, which marks the end. For example,
    // with a single two-word chunk, the constructor leaves word 0 pending and index 1. The first
    // next returns word 0 and reads word 1, leaving index 2. The second next returns word 1 and
    // leaves null.
    if (currentElement >= currentSentence.length)
    {
      /** here we look if the bti has any more words */
      if (bti.hasNext())
      {
        currentSentence = this.convertToWords(bti.nextChunk());
        currentElement = 0;
        nextWord = currentSentence[currentElement++];
      }
    }
    else
    {
      nextWord = currentSentence[currentElement++];
    }

  }

  private Word WordBaseToWord (WordBase wb)
  {
    Word ret = new Word(wb.getWordStr(), wb.getPos());

    ret.setFreq(wb.getFreq());
    ret.setSig(wb.getSig());
    ret.setParts(wb.getParts());

    return ret;

  }

  public boolean hasNext ()
  {
    // Any one of three sources is enough: more chunks in the tagger, unread words in this chunk,
    // or a pending read-ahead word.
    if (bti.hasNext())
    {
      return true;
    }

    if (currentElement < this.currentSentence.length)
    {
      return true;
    }

    if (this.nextWord != null)
    {
      return true;
    }

    return false;

  }

  /**
   * wie next(), behaelt jedoch das Tagging vom BaseTagger bei.
   */
  public Object nextWithOriginalTag ()
  {
    if (!(hasNext()))
    {
      throw new NoSuchElementException();
    }

    Word ret = nextWord;
    nextWord = null;
    this.setNextWord();

    return ret;
  }

  public Object next ()
  {
    Word aktWord = (Word) this.nextWithOriginalTag();
    // Rewrites the tag in place on the returned Word; a tag missing from the map stays as it was.
    this.posConv.convert(aktWord);

    return aktWord;
  }

  /**
   * is not implemented!
   */
  public void remove ()
  {}

  public static void main (String[] argv)
    throws Exception
  {
    StringBuffer text = new StringBuffer();
    FileReader fis    = new FileReader("posaunen.txt");

    int c;

    while ((c = fis.read()) != -1)
    {
      text.append((char) c);
    }

    POSTagConverterManager.getInstance().setTagfileForTagger("BT", Parameters.getTagmapfile(1, 0));
    Iterator iter = new BaseTaggerConvertIterator(text.toString(), 0);

    int i = 0;

    while (iter.hasNext())
    {
      System.out.println(
        "WORD(" + ++i + "):\t " + iter.next());
    }
  }
}
