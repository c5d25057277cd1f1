/*
 * Holds one subnet's settings (a subnet id, a delay and an array of peers), built from a JDOM
 * element named ClassCNetwork and written back as XML text. readFromElement starts from a default
 * instance and fills each field in turn. In strict mode (configMode false), a missing or bad value
 * prints a message and yields null. In config mode it falls back to the default or clamps to the
 * range. A 256-slot index by host id speeds getPeerByHostID; every change to the peers marks it
 * stale, only readFromElement or optimizeAccessPaths rebuild it, and while it is stale lookups
 * scan the array.
 */
package melrafen.settings;

import java.io.PrintStream;
import java.util.List;

import org.jdom.Element;

public class ClassCNetworkSettings {

  public static String SUBNET_ID = "SubnetID";
  public static int DEFAULT_SUBNET_ID = 1;
  public static String DELAY = "Delay";
  public static int MINIMUM_DELAY = 0;
  public static int DEFAULT_DELAY = 1;
  public static int MAXIMUM_DELAY = 255;

  private int subnetID;
  private int delay;
  private PeerSettings peers[];

  /**
   * Indexed by host id, 0..255; each slot holds the position in peers of the peer with that id, or
   * -1 when none has it.
   */
  private int peersByHostID[]; // int[5] = peers[4] -> host_id=5
  /**
   * True only while peersByHostID matches the current peers array; readPeers, setPeerAt and
   * addPeer clear it.
   */
  private boolean peersByHostIDValid;


  public ClassCNetworkSettings() {
    this.subnetID = DEFAULT_SUBNET_ID;
    this.delay = DEFAULT_DELAY;
    // An empty array rather than null, so getPeerCount and the loops work before any peer is
    // added.
    this.peers = new PeerSettings[0];
    this.peersByHostIDValid = false;
  }

  public ClassCNetworkSettings(int subnetid, int delay) {
    this.subnetID = subnetid;
    this.delay = delay;
    this.peers = new PeerSettings[0];
    this.peersByHostIDValid = false;
  }

  /**
   * In strict mode one unreadable Peer element rejects the whole list; in config mode it is
   * replaced by a default PeerSettings, so the array keeps one entry per element.
   */
  private PeerSettings [] readPeers(List ePeers, boolean configMode) {
    if(ePeers == null) {
      return null;
    }
    PeerSettings p[] = new PeerSettings[ePeers.size()];
    for(int i=0;i<ePeers.size();i++) {
      p[i] = PeerSettings.readFromElement((Element)ePeers.get(i),configMode);
      if(p[i] == null) {
        if(configMode==false) {
          System.out.println("ClassCNetworkSettings: "
            +"Error reading PeerSettings ["+i+"]");
          return null;
        }
        else {
          p[i] = new PeerSettings();
        }
      }
    }
    // The new array has no index yet; readFromElement rebuilds it once the array is stored.
    peersByHostIDValid = false;
    return p;
  }

  /**
   * Returns null when two peers share a host id, so one slot never silently points at only one of
   * them. Example: peers with host ids 3, 7 give byHostID[3]=0, byHostID[7]=1, every other slot -1.
   */
  private int [] generateAccessPathByHostID() {
    // 256 slots cover every host id; ids read by PeerSettings.readFromElement lie in 1..255.
    int byHostID[] = new int[256];
    for(int i=0;i<256;i++) byHostID[i]=-1;
    for(int i=0;i<peers.length;i++) {
      // A slot already filled means a second peer with the same host id.
      if(byHostID[peers[i].getHostID()] != -1) {
        return null;
      }
      byHostID[peers[i].getHostID()] = i;
    }
    return byHostID;
  }

  public static ClassCNetworkSettings readFromElement
      (Element e, boolean configMode)
  {
    ClassCNetworkSettings c = new ClassCNetworkSettings();
    // A missing or wrongly named root gives null in strict mode, but in config mode all defaults
    // and no peers.
    if(e == null || !"ClassCNetwork".equals(e.getName())) {
      if(configMode==false) {
        System.out.println("ClassCNetworkSettings: "
          +"Cannot find key ClassCNetwork");
        return null;
      }
      return c;
    }
    //subnetID
    Element eSubnetID = e.getChild(SUBNET_ID);
    if(eSubnetID == null) {
      if(configMode==false) {
        System.out.println("ClassCNetworkSettings: "
          +"Cannot find element "+SUBNET_ID);
        return null;
      }
      else {
        c.subnetID = DEFAULT_SUBNET_ID;
      }
    }
    else {
      try {
        // getText is parsed as it stands, so text such as " 5" with a space fails and takes the
        // path below.
        c.subnetID = Integer.parseInt(eSubnetID.getText());
      } catch(NumberFormatException nfe) {
        // Text that is no number is refused, or replaced by the default in config mode.
        if(configMode==false) {
          System.out.println("ClassCNetworkSettings: "
            +"Invalid Value ("+eSubnetID.getText()
            +") for element "+SUBNET_ID);
          return null;
        }
        c.subnetID = DEFAULT_SUBNET_ID;
      }
      // Subnet ids must lie in 1..255; in config mode "300" becomes 255 and "0" becomes 1, and
      // after a parse failure the default 1 already passes.
      if(c.subnetID<1 || c.subnetID>255) {
        if(configMode==false) {
          System.out.println("ClassCNetworkSettings: "
            +"Invalid Value ("+eSubnetID.getText()
            +") for element "+SUBNET_ID);
          return null;
        }
        else if(c.subnetID<1) c.subnetID=1;
        else if(c.subnetID>255) c.subnetID=255;
      }
    }
    //delay
    Element eDelay = e.getChild(DELAY);
    if(eDelay == null) {
      if(configMode==false) {
        System.out.println("ClassCNetworkSettings: "
          +"Cannot find element "+DELAY);
        return null;
      }
      else {
        c.delay = DEFAULT_DELAY;
      }
    }
    else {
      try {
        c.delay = Integer.parseInt(eDelay.getText());
      } catch(NumberFormatException nfe) {
        // Text that is no number is refused, or replaced by the default in config mode.
        if(configMode==false) {
          System.out.println("ClassCNetworkSettings: "
            +"Invalid Value ("+eDelay.getText()
            +") for element "+DELAY);
          return null;
        }
        c.delay = DEFAULT_DELAY;
      }
      // Delay must lie in 0..255; in config mode "-4" becomes 0 and "900" becomes 255.
      if(c.delay<MINIMUM_DELAY || c.delay>MAXIMUM_DELAY) {
        if(configMode==false) {
          System.out.println("ClassCNetworkSettings: "
            +"Invalid Value ("+eDelay.getText()
            +") for element "+DELAY);
          return null;
        }
        else if(c.delay<MINIMUM_DELAY) c.delay=MINIMUM_DELAY;
        else if(c.delay>MAXIMUM_DELAY) c.delay=MAXIMUM_DELAY;
      }
    }
    //Peer
    c.peers = c.readPeers(e.getChildren("Peer"), configMode);
    if(c.peers == null) {
      if(configMode==false) {
        System.out.println("ClassCNetworkSettings: "
          +"Cannot read PeerSettings");
        return null;
      }
      c.peers = new PeerSettings[0];
    }
    // With duplicate host ids strict mode rejects the settings; config mode keeps the peers with
    // the index marked invalid, so getPeerByHostID scans and returns the first match.
    c.peersByHostID = c.generateAccessPathByHostID();
    if(c.peersByHostID == null) {
      c.peersByHostIDValid = false;
      if(configMode==false) {
        System.out.println("ClassCNetworkSettings: "
          +"peer host id's are not unique!");
        return null;
      }
    }
    else c.peersByHostIDValid = true;
    return c;
  }

  public int getSubnetID() {
    return subnetID;
  }

  public int getDelay() {
    return delay;
  }

  public int getPeerCount() {
    return peers.length;
  }

  public PeerSettings getPeerAt(int i) {
    // An index out of range gives null rather than an exception.
    if(i<0 || i>=peers.length) return null;
    return peers[i];
  }

  public PeerSettings getPeerByHostID(int hostid) {
    // Ids outside 1..255 give null before the table is touched, which also keeps hostid inside its
    // 256 slots.
    if(hostid < 1 || hostid > 255) return null;
    if(peersByHostIDValid) {
      // -1 marks a host id without a peer
      if(peersByHostID[hostid] == -1) return null;
      return peers[peersByHostID[hostid]];
    }
    else {
      //linear search
      for(int i=0;i<peers.length;i++) {
        // Returns the first peer in array order that has this host id.
        if(peers[i].getHostID() == hostid) return peers[i];
      }
      return null;
    }
  }

  public PeerSettings getPeerByPeerID(String peerid) {
    for(int i=0;i<peers.length;i++) {
      // compareTo equal to 0 means exact, case-sensitive equality; the first match wins.
      if(peers[i].getPeerID().compareTo(peerid) == 0) {
        return peers[i];
      }
    }
    return null;
  }

  public boolean setPeerAt(int i, PeerSettings s) {
    if(i<0 || i>=peers.length || s == null) return false;
    peers[i] = s;
    // The new peer may carry another host id, so the index can no longer be trusted.
    peersByHostIDValid = false;
    return true;
  }

  public boolean addPeer(PeerSettings s) {
    if(s == null) return false;
    // Grows by one slot per call, copying all existing entries each time.
    PeerSettings newPeers[] = new PeerSettings[peers.length+1];
    System.arraycopy(peers,0,newPeers,0,peers.length);
    newPeers[peers.length] = s;
    peers = newPeers;
    peersByHostIDValid = false;
    return true;
  }

  public boolean optimizeAccessPaths() {
    if(peersByHostIDValid) return true;
    peersByHostID = generateAccessPathByHostID();
    // Duplicate host ids give false and leave the flag cleared, so lookups keep scanning.
    if(peersByHostID == null) return false;
    peersByHostIDValid = true;
    return true;
  }

  public boolean optimizeAccessPathsRecursive() {
    // Only one index exists at this level, so this is the same as optimizeAccessPaths.
    return optimizeAccessPaths();
  }

  /**
   * Writes only the inner elements, under the names readFromElement reads; the caller writes the
   * enclosing tag, and each peer is nested two spaces deeper.
   */
  public void write(PrintStream out, String indent) {
    out.println(indent+"<"+SUBNET_ID+">"+subnetID+"</"+SUBNET_ID+">");
    out.println(indent+"<"+DELAY+">"+delay+"</"+DELAY+">");
    if(peers == null) return;
    for(int i=0;i<peers.length;i++) {
      out.println(indent+"<"+"Peer"+">");
      peers[i].write(out,indent+"  ");
      out.println(indent+"</"+"Peer"+">");
    }
  }

}
