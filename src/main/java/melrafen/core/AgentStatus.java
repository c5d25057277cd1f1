package melrafen.core;

import jade.core.AID;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * The status of one simulation agent: its AID, its class A network and delay, and named values
 * ("state", "subnet", "delay") that the agents table shows.
 */
public class AgentStatus implements Serializable {
  private static final long serialVersionUID = 1L;

  private AID aid;
  private int network;
  private int delay;
  /**
   * Hashtable rejects null keys and values, so setStatusValue with a null throws
   * NullPointerException.
   */
  private Hashtable values = new Hashtable();

  /** Copies all of s, the AID included. */
  public void set(AgentStatus s) {
    // The AID object is shared with s. The value table gets its own copy, so later changes to s's
    // values do not show here.
    aid = s.aid;
    network = s.network;
    delay = s.delay;
    values = new Hashtable(s.values);
  }

  public AID getAID() { return aid; }

  public void setAID(AID aid) { this.aid = aid; }

  public int getNetwork() { return network; }

  /**
   * The network is also stored as the "subnet" value so the table shows it. setDelay does the same
   * under "delay".
   */
  public void setNetwork(int network) {
    this.network = network;
    setStatusValue("subnet", String.valueOf(network));
  }

  public int getDelay() { return delay; }

  public void setDelay(int delay) {
    this.delay = delay;
    setStatusValue("delay", String.valueOf(delay));
  }

  public void setStatusValue(String key, String value) {
    values.put(key, value);
  }

  public String getStatusValue(String key) {
    return (String) values.get(key);
  }

  public Enumeration keys() {
    return values.keys();
  }
}
