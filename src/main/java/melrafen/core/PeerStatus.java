package melrafen.core;

import java.io.Serializable;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;

/**
 * The status of one peer as named values, kept in the order they were set.
 */
public class PeerStatus implements Serializable {
  private static final long serialVersionUID = 1L;

  /**
   * A LinkedHashMap keeps the order in which Peer sets the values. Setting a key again keeps its
   * place.
   */
  private LinkedHashMap values = new LinkedHashMap();

  public void setStatusValue(String key, String value) {
    values.put(key, value);
  }

  public String getStatusValue(String key) {
    return (String) values.get(key);
  }

  public Enumeration keys() {
    return Collections.enumeration(values.keySet());
  }
}
