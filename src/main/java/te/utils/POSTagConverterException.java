/*
 * Checked exception thrown when a tag converter cannot be built, for example when no readable
 * tagset file is registered for a tagger.
 */
package te.utils;

public class POSTagConverterException extends Exception
{
private static final long serialVersionUID = -6180107093894249590L;

public POSTagConverterException ()
 {
  super();
 }
 
 public POSTagConverterException (String message)
 {
  super(message);
 }
 
 public POSTagConverterException (String message, Throwable cause)
 {
  super(message, cause);
 }
 
 public POSTagConverterException (Throwable cause)
 {
  super(cause);
 }

}
