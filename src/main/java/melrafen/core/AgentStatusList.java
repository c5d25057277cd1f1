package melrafen.core;

import java.io.Serializable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Vector;

import melrafen.settings.SimulationAgentSettings;
import melrafen.settings.SimulationSettings;
import melrafen.settings.SimulationSettingsManager;

/**
 * The states of all simulation agents of the settings, by agent name, in the order of the
 * settings.
 */
public class AgentStatusList implements Serializable {
  private static final long serialVersionUID = 1L;

  /**
   * A LinkedHashMap keeps the settings' order. A repeated agent name keeps its first place but
   * holds the last status.
   */
  private LinkedHashMap agents = new LinkedHashMap();

  /** One entry for each simulation agent of the settings, offline and without AID. */
  public void initializeFromSettings() {
    // Adds to the entries already there. A second call replaces each entry by name.
    SimulationSettings s = SimulationSettingsManager.getSimulationSettingsInstance();
    for (int i = 0; i < s.getAgentCount(); i++) {
      SimulationAgentSettings a = s.getAgentAt(i);
      agents.put(a.getName(), a.getAgentStatus());
    }
  }

  /** The live entry of the named agent, or null if there is none. */
  public AgentStatus getStatusValue(String name) {
    return (AgentStatus) agents.get(name);
  }

  public int size() {
    return agents.size();
  }

  /** The agent names. */
  public Iterator keys() {
    return agents.keySet().iterator();
  }

  /** The AIDs of the agents that have one. */
  public Iterator getAIDs() {
    // The AIDs are collected into a new Vector, so removing through the returned iterator leaves
    // the agent list unchanged.
    Vector aids = new Vector();
    for (Iterator i = agents.values().iterator(); i.hasNext();) {
      AgentStatus s = (AgentStatus) i.next();
      if (s.getAID() != null)
        aids.add(s.getAID());
    }
    return aids.iterator();
  }
}
