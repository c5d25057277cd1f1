package melrafen.core;

import java.io.Serializable;
import java.util.Iterator;
import java.util.Vector;

/**
 * The incoming or outgoing messages of a peer, in the order they were added.
 */
public class MessageQueue implements Serializable {
  private static final long serialVersionUID = 1L;

  private Vector messages = new Vector();

  public void addMessage(Message m) {
    messages.add(m);
  }

  /**
   * This iterates the live list, so adding a message during iteration makes the iterator throw
   * ConcurrentModificationException.
   */
  public Iterator iterator() {
    return messages.iterator();
  }

  public void clear() {
    messages.clear();
  }
}
