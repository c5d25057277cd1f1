package melrafen.core;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Serializable;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import melrafen.util.Address;

/**
 * Peer states and dump lines by peer address. Address has no equals(Object), so both maps are
 * keyed by the address value and kept in address order.
 */
public class PeerStatusList implements Serializable {
  private static final long serialVersionUID = 1L;

  private TreeMap status = new TreeMap();
  private TreeMap dumpStatus = new TreeMap();

  public void setStatusValue(Address a, PeerStatus s) {
    // The key is the address as a long, so equal addresses share one entry and iterate in numeric
    // order.
    status.put(Long.valueOf(a.getAddressAsLong()), s);
  }

  public PeerStatus getStatusValue(Address a) {
    return (PeerStatus) status.get(Long.valueOf(a.getAddressAsLong()));
  }

  public void setDumpStatusValue(Address a, String line) {
    dumpStatus.put(Long.valueOf(a.getAddressAsLong()), line);
  }

  public void addDumpStatusList(PeerStatusList l) {
    // Entries from l replace those here with the same address. Status entries are not merged.
    dumpStatus.putAll(l.dumpStatus);
  }

  /** Writes one line a peer: its address, a tab and its dump line. */
  public void dumpStatus(OutputStreamWriter out) throws IOException {
    for (Iterator i = dumpStatus.entrySet().iterator(); i.hasNext();) {
      Map.Entry e = (Map.Entry) i.next();
      // Lines come out in ascending address order.
      out.write(new Address(((Long) e.getKey()).longValue(), 32) + "\t" + e.getValue() + "\n");
    }
  }

  public String toString() {
    String s = "";
    for (Iterator i = status.entrySet().iterator(); i.hasNext();) {
      Map.Entry e = (Map.Entry) i.next();
      // Peers appear in address order, and each peer's values in the order they were set.
      s += new Address(((Long) e.getKey()).longValue(), 32) + ":";
      PeerStatus p = (PeerStatus) e.getValue();
      for (Enumeration keys = p.keys(); keys.hasMoreElements();) {
        String key = (String) keys.nextElement();
        s += " " + key + "=" + p.getStatusValue(key);
      }
      s += "\n";
    }
    return s;
  }
}
