package melrafen.core;

import java.io.Serializable;
import java.util.Iterator;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

import melrafen.util.Address;

/**
 * The default simulated peer. Each step it takes the messages of its incoming queue and sends one
 * message, holding the step, to each address of its "Neighbours" property (addresses separated by
 * commas or blanks). A peer whose "Online" property is "false" neither sends nor receives.
 */
public class Peer implements Serializable {
  private static final long serialVersionUID = 1L;

  public static String NEIGHBOURS = "Neighbours";
  public static String ONLINE = "Online";

  private String peerID;
  private Address address;
  private Vector neighbours = new Vector();
  private boolean online = true;
  private MessageQueue incomingQueue = new MessageQueue();
  private MessageQueue outgoingQueue = new MessageQueue();
  private long sent;
  private long received;
  private String lastMessage = "none";

  public void setup(String peerID) {
    this.peerID = peerID;
  }

  public void setAddress(int a, int b, int c, int d) {
    address = new Address(a, b, c, d);
  }

  public Address getAddress() {
    return address;
  }

  public void configure(Properties p) {
    // Commas and blanks both separate addresses. A missing or empty property adds none. Neighbours
    // from earlier calls are kept.
    StringTokenizer st = new StringTokenizer(p.getProperty(NEIGHBOURS, ""), ", ");
    while (st.hasMoreTokens())
      neighbours.add(new Address(st.nextToken()));
    // Only the exact string "false" takes the peer offline. A missing property leaves it online.
    online = !"false".equals(p.getProperty(ONLINE));
  }

  public boolean isOnline() {
    return online;
  }

  public MessageQueue getIncomingQueue() {
    return incomingQueue;
  }

  public MessageQueue getOutgoingQueue() {
    return outgoingQueue;
  }

  public void doSim(long step) {
    // An offline peer also leaves its incoming queue untouched.
    if (!online)
      return;
    for (Iterator i = incomingQueue.iterator(); i.hasNext();) {
      Message m = (Message) i.next();
      received ++;
      // Only the last message is kept here. Its content is the step at which it was sent.
      lastMessage = "from " + m.getSender() + ", sent at step " + m.getContent() + ", received at step " + step;
    }
    // The queue is cleared after reading so each message is counted once.
    incomingQueue.clear();
    for (int i = 0; i < neighbours.size(); i ++) {
      // The content holds the current step so the receiver can report when the message was sent.
      outgoingQueue.addMessage(new Message(address, (Address) neighbours.get(i), String.valueOf(step)));
      sent ++;
    }
  }

  public PeerStatus getStatus() {
    PeerStatus s = new PeerStatus();
    s.setStatusValue("peer id", peerID);
    s.setStatusValue("address", address.toString());
    s.setStatusValue("online", String.valueOf(online));
    s.setStatusValue("neighbours", neighbours.toString());
    s.setStatusValue("messages sent", String.valueOf(sent));
    s.setStatusValue("messages received", String.valueOf(received));
    s.setStatusValue("last message", lastMessage);
    return s;
  }

  /** peer id, messages sent and messages received, separated by tabs */
  public String getDumpStatus() {
    return peerID + "\t" + sent + "\t" + received;
  }
}
