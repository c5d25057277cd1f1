/*
 * Holds one peer's host id, peer id, runtime class name and free-form Properties, built from a
 * JDOM element named Peer and written back as XML text. readFromElement checks each child in turn.
 * In strict mode, a missing child prints a message and returns null. In config mode, a default
 * fills the gap. The properties can also be replaced from a "key=value;key=value" string, and
 * write emits each property as its own element.
 */
package melrafen.settings;

import java.io.PrintStream;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;
import java.util.StringTokenizer;

import org.jdom.Element;

public class PeerSettings {

  public static String HOST_ID = "HostID";
  public static int DEFAULT_HOST_ID = 1;
  public static String PEER_ID = "PeerID";
  public static String RUNTIME_CLASS = "RuntimeClass";
  public static String PROPERTIES = "Properties";

  private int hostID;
  private String peerID;
  private String runtimeClass;
  /**
   * Set by both constructors, so write and setProperties(String) find a Properties object; peerID
   * and runtimeClass stay null until read or set.
   */
  private Properties properties;

  public PeerSettings() {
    this.hostID = DEFAULT_HOST_ID;
    this.properties = new Properties();
  }

  public PeerSettings(int hostID) {
    this.hostID = hostID;
    this.properties = new Properties();
  }

  /**
   * Each child element becomes one property named by its tag; with repeated tags the last text
   * wins. Returns null only for a null list.
   */
  private Properties readProperties(List eProperties) {
    if(eProperties == null) return null;
    Properties p = new Properties();
    for(int i=0;i<eProperties.size();i++) {
      Element e = (Element) eProperties.get(i);
      p.setProperty(e.getName(),e.getText());
    }
    return p;
  }

  public static PeerSettings readFromElement
      (Element e, boolean configMode)
  {
    PeerSettings p = new PeerSettings();
    // A missing or wrongly named root gives null in strict mode and a default peer with host id 1
    // in config mode.
    if(e == null || !"Peer".equals(e.getName())) {
      if(configMode==false) {
        System.out.println("PeerSettings: "
          +"Cannot find key Peer");
        return null;
      }
      return p;
    }
    //hostid
    Element eHostID = e.getChild(HOST_ID);
    if(eHostID == null) {
      // This message is printed in both modes, unlike those for the other children.
      System.out.println("PeerSettings: "
          +"Cannot find key "+HOST_ID);
      if(configMode==false) return null;
      p.hostID = DEFAULT_HOST_ID;
    }
    else {
      p.hostID = Integer.parseInt(eHostID.getText());
      // The range 1..255 fits the 256-slot host-id index of ClassCNetworkSettings; config mode
      // clamps, so 0 becomes 1 and 400 becomes 255.
      if(p.hostID<1 || p.hostID>255) {
        if(configMode==false) {
          System.out.println("PeerSettings: "
            +"Invalid Value ("+eHostID.getText()
            +") for element "+HOST_ID);
          return null;
        }
        else if(p.hostID<1) p.hostID = 1;
        else if(p.hostID>255) p.hostID = 255;
      }
    }
    //PeerID
    Element ePeerID = e.getChild(PEER_ID);
    if(ePeerID == null) {
      if(configMode==false) {
        System.out.println("PeerSettings: "
          +"Cannot find key "+PEER_ID);
        return null;
      }
      else {
        p.peerID = "";
      }
    }
    else {
      p.peerID = ePeerID.getText();
    }
    //RuntimeClass
    Element eRuntimeClass = e.getChild(RUNTIME_CLASS);
    if(eRuntimeClass == null) {
      if(configMode==false) {
        System.out.println("PeerSettings: "
          +"Cannot find key "+RUNTIME_CLASS);
        return null;
      }
      else {
        // The runtime class name used when none is given in config mode.
        p.runtimeClass = "melrafen.core.Peer";
      }
    }
    else {
      p.runtimeClass = eRuntimeClass.getText();
    }
    //Properties
    Element eProperties = e.getChild(PROPERTIES);
    if(eProperties == null) {
      if(configMode==false) {
        System.out.println("PeerSettings: "
          +"Cannot find element "+PROPERTIES);
        return null;
      }
      else {
        p.properties = new Properties();
      }
    }
    else {
      // An empty Properties element yields an empty set, not null, so the check below catches only
      // a null list.
      p.properties = p.readProperties(eProperties.getChildren());
      if(p.properties == null) {
        if(configMode==false) {
          System.out.println("PeerSettings: "
            +"Cannot find element "+PROPERTIES);
          return null;
        }
        else {
          p.properties = new Properties();
        }
      }
    }
    return p;
  }

  public int getHostID() {
    return hostID;
  }

  public String getPeerID() {
    return peerID;
  }

  public void setPeerID(String peerid) {
    this.peerID = peerid;
  }

  public String getRuntimeClass() {
    return runtimeClass;
  }

  public void setRuntimeClass(String r) {
    this.runtimeClass = r;
  }

  public Properties getProperties() {
    return properties;
  }

  public void setProperties(Properties p) {
    this.properties = p;
  }

  // parses "key=value;key=value" pairs into the properties
  public void setProperties(String s) {

    // Earlier entries are dropped even when the string holds no pairs.
    properties.clear();
    StringTokenizer st = new StringTokenizer(s,";");
    if(st.hasMoreTokens()) { // at least 1 token
      // Each token is split at its first '='; tokens without '=' are skipped and nothing is
      // trimmed, so "a=1;b;c=x=y" gives a="1" and c="x=y".
      while(st.hasMoreElements()) {
        String prop = st.nextToken();
        if(prop.indexOf("=") != -1) {
          String key = prop.substring(0, prop.indexOf("="));
          String value = prop.substring(prop.indexOf("=")+1);
          properties.setProperty(key, value);
        }
      }
    } else {
      if(s.indexOf("=") != -1) {
        String key = s.substring(0, s.indexOf("="));
        String value = s.substring(s.indexOf("=")+1);
        properties.setProperty(key, value);
      }
    }
  }

  public void write(PrintStream out, String indent) {
    out.println(indent+"<"+HOST_ID+">"+hostID+"</"+HOST_ID+">");
    out.println(indent+"<"+PEER_ID+">"+peerID+"</"+PEER_ID+">");
    out.println(indent+"<"+RUNTIME_CLASS+">"+runtimeClass+"</"+RUNTIME_CLASS+">");
    out.println(indent+"<"+PROPERTIES+">");
    // Keys come in Hashtable order, not in the order they were added or read.
    Enumeration keys = properties.keys();
    while(keys.hasMoreElements()) {
      String key = (String) keys.nextElement();
      out.println(indent+"  "+"<"+key+">"+properties.getProperty(key)+"</"+key+">");
    }
    out.println(indent+"</"+PROPERTIES+">");
  }

}
