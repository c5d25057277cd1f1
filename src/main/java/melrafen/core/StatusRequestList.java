package melrafen.core;

import java.util.LinkedList;

/**
 * Status Request Lists.
 * A class to manage the status request queue of the SCA.
 */
public class StatusRequestList
{
  /**
   * A FIFO queue. The head is the request the SCA is currently serving, and new requests go to the
   * tail.
   */
  private LinkedList requests;
  
  /**
   * Setup status request list.
   */
  public StatusRequestList()
  {
    requests = new LinkedList();
  }
  
  /**
   * Enqueue a request.
   */
  public void addRequest(StatusRequest s)
  {
    requests.add(s);
  }
  
  /**
   * Get next request and delete the current one from the queue.
   * The next request gets to the current one and will be delivered, when
   * this method is called again.
   * @return next status request object
   */
  public StatusRequest getNextRequest()
  {
      // Returns null on an empty queue instead of throwing.
      try
      { return (StatusRequest)requests.removeFirst(); }
      catch(Exception e)
      { return null; }
  }
  
  /**
   * Get the current request.
   * @return the current Request <br>
   * <b>NOTE:</b> If there are no requests available, an null object will be 
   * returned.
   */
  public StatusRequest getCurrentRequest()
  {
    // Looks at the head without removing it. Returns null when empty.
    try
    { return (StatusRequest) requests.getFirst(); }
    catch(Exception e)
    { return null; }
  }
  
  /**
   * Return true if request list is empty.
   */
  public boolean isEmpty()
  {
    return this.requests.isEmpty();
  }
}
