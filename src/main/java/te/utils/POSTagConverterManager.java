package te.utils;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

/**
 * this class creates the POSTagConverters for the taggers
 * from the tagset files registered for them.
 */
public class POSTagConverterManager
{
  private static POSTagConverterManager __instance = null;
  /**
   * Keys are the tagger names "TNT", "BT" and "QT", each mapped to its tagset File.
   */
  private HashMap __taggerToTagfileMap;

  private POSTagConverterManager ()
  {
    this.__taggerToTagfileMap = new HashMap();
  }

  public static POSTagConverterManager getInstance ()
  {
    if (__instance == null)
    {
      __instance = new POSTagConverterManager();
    }

    return __instance;
  }

  /**
   * public getter. This method returns a POSTagConverter
   * which converts from the Tagset of the choosen tagger
   * in the <code>parameters</code> to a wellknown List.
   * @param parameters
   * @return a valid POSTagConverter or something thrown
   * @throws POSTagConverterException Exception if the POSTagConverter will not be able to work with the given tagset
   * @see te.utils.POSTagConverter
   */
  
  public POSTagConverter getConverter (Parameters parameters) throws POSTagConverterException
  {
    return this.getConverter(parameters.getTagger());
  }

  /**
   * public getter. This method returns a POSTagConverter
   * which converts from the Tagset of the the given Tagger
   * to a wellknown List.
   * @param tagger int
   * @return a valid POSTagConverter or something thrown
   * @see te.utils.POSTagConverter
   */
  public POSTagConverter getConverter (int tagger) throws POSTagConverterException  
  {
    // Tagger 0 uses "TNT", 1 uses "BT", and 2 and 3 both use "QT". Every call reads the file again
    // and returns a new converter. A missing entry or unknown number throws, and read or format
    // errors are wrapped.
    POSTagConverter ret = null;
    try
    {
      switch (tagger)
      {
        case 0:
        {
          if (this.__taggerToTagfileMap.containsKey("TNT"))
          {
           ret = new POSTagConverter( (File) this.__taggerToTagfileMap.get("TNT") );
          }
          else
          {
            throw new POSTagConverterException("getConverter(): cannot find a tagset file" +
              " entry for the TNT tagger! (key: TNT)");
          }
          break;
        }
        case 1:
        {
          if (this.__taggerToTagfileMap.containsKey("BT"))
          {
            ret =
               new POSTagConverter( (File) this.__taggerToTagfileMap.get("BT"));
          }
          else
          {
            throw new POSTagConverterException(
                  "getConverter(): cannot find a tagset file" +
                " entry for the BaseTagger! (key: BT)");
          }
          break;
        }
        case 2:
        {
          if (this.__taggerToTagfileMap.containsKey("QT"))
          {
            ret = new POSTagConverter( (File) this.__taggerToTagfileMap.get("QT"));
          }
          else
          {
            throw new POSTagConverterException("getConverter(): cannot find a tagset file" +
                " entry for the QTag tagger! (key: QT)");
          }
          break;
        }
        case 3:
        {
          // uses the QTag tagset as well
          if (this.__taggerToTagfileMap.containsKey("QT"))
          {
            ret = new POSTagConverter( (File) this.__taggerToTagfileMap.get("QT"));
          }
          else
          {
            throw new POSTagConverterException("getConverter(): cannot find a tagset file" +
                " entry for the QTag tagger! (key: QT)");
          }
          break;
        }
        default:
        {
          throw new POSTagConverterException("getConverter(): unknown tagger!");        
        }
      }
      return ret;
    }
    catch(IOException ioe)
    {
      System.err.println("getConverter(): IOException cought!");
      ioe.printStackTrace();
      throw new POSTagConverterException(ioe);
    }
  }

  public POSTagConverter getConverterForTagfile (File tagsetFile)
  {
	  return null;
  }
  
  /**
   * this method sets the tagfile for the given tagger.
   */
  public void setTagfileForTagger (String taggerName, File tagsetFile) throws POSTagConverterException
  {
    // test if the given tagsetFile could be used
    if (!tagsetFile.canRead())
    {
      throw new POSTagConverterException("cannot read the tagset file '" +
        tagsetFile.getAbsolutePath() + "'");
    }
    this.__taggerToTagfileMap.put(taggerName, tagsetFile);
  }
}
