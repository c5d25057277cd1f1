/*
 * Holds a container's name and its list of simulation-agent settings, built from a JDOM element
 * named Container and written back as XML text. readFromElement follows the same pattern as the
 * other settings readers. In strict mode, any missing or empty value prints a message and returns
 * null. In config mode, defaults fill the gaps. The agents array is replaced by a longer copy on
 * each add.
 */
package melrafen.settings;

import java.io.PrintStream;
import java.util.List;

import org.jdom.Element;

public class ContainerSettings {

  public static String NAME = "Name";
  public static String DEFAULT_NAME = "Container";

  private String name;
  private SimulationAgentSettings agents[];

  public ContainerSettings() {
    this.name = DEFAULT_NAME;
    this.agents = new SimulationAgentSettings[0];
  }

  /**
   * An empty list also gives null, so a Container without SimulationAgent elements is rejected in
   * strict mode and gets an empty array in config mode.
   */
  private SimulationAgentSettings [] readSimulationAgents
      (List eSimulationAgents, boolean configMode) {
    if(eSimulationAgents == null) return null;
    if(eSimulationAgents.size() == 0) return null;
    SimulationAgentSettings s[] = new SimulationAgentSettings[eSimulationAgents.size()];
    for(int i=0;i<eSimulationAgents.size();i++) {
      s[i] = SimulationAgentSettings.readFromElement((Element) eSimulationAgents.get(i),configMode);
      if(s[i] == null) {
        if(configMode==false) {
          System.out.println("ContainerSettings: "
            +"Error reading SimulationAgentSettings ["+i+"]");
          return null;
        }
        else {
          // A default SimulationAgentSettings keeps the array at one entry per element.
          s[i] = new SimulationAgentSettings();
        }
      }
    }
    return s;
  }

  public static ContainerSettings readFromElement
      (Element e, boolean configMode)
  {
    ContainerSettings s = new ContainerSettings();
    // A missing or wrongly named root gives null in strict mode and a default container, named
    // "Container" with no agents, in config mode.
    if(e == null || !"Container".equals(e.getName())) {
      if(configMode==false) {
        System.out.println("ContainerSettings: "
          +"Cannot find key Container");
        return null;
      }
      return s;
    }
    //name
    Element eName = e.getChild(NAME);
    if(eName == null) {
      if(configMode==false) {
        System.out.println("ContainerSettings: "
          +"Cannot find element "+NAME);
        return null;
      }
      else {
        // The same value as DEFAULT_NAME.
        s.name = "Container";
      }
    }
    else {
      s.name = eName.getText();
      // Whitespace-only names count as empty, but a name with padding, such as " Box ", is kept
      // untrimmed.
      if(s.name.trim().length()==0) {
        if(configMode==false) {
          System.out.println("ContainerSettings: "
            +"Element empty: "+NAME);
          return null;
        }
        else {
          s.name = "Container";
        }
      }
    }
    //SimulationAgentSettings
    s.agents = s.readSimulationAgents
      (e.getChildren("SimulationAgent"),configMode);
    if(s.agents == null) {
      if(configMode==false) {
        System.out.println("ContainerSettings: "
          +"Cannot read SimulationAgentSettings");
        return null;
      }
      s.agents = new SimulationAgentSettings[0];
    }
    return s;
  }

  public String getName() { return name; }

  public void setName(String name) { this.name = name; }

  public int getSimulationAgentCount() {return agents.length; }

  public SimulationAgentSettings getSimulationAgentAt(int i) {
    if(i<0 || i>=agents.length) return null;
    return agents[i];
  }

  public boolean setSimulationAgentAt(int i, SimulationAgentSettings s) {
    if(i<0 || i>=agents.length || s == null) return false;
    // The slot is replaced in place; there is no index to refresh here.
    agents[i] = s;
    return true;
  }

  public boolean addSimulationAgent(SimulationAgentSettings s) {
    if(s == null) return false;
    // Grows by one slot per call, copying the existing entries.
    SimulationAgentSettings newAgents[] = new SimulationAgentSettings[agents.length+1];
    System.arraycopy(agents,0,newAgents,0,agents.length);
    newAgents[agents.length] = s;
    agents = newAgents;
    return true;
  }

  public void write(PrintStream out, String indent) {
    out.println(indent+"<"+NAME+">"+name+"</"+NAME+">");
    // With no agents only the Name element is written, and readFromElement accepts that only in
    // config mode.
    if(agents == null || agents.length == 0) return;
    for(int i=0;i<agents.length;i++) {
      out.println(indent+"<"+"SimulationAgent"+">");
      agents[i].write(out,indent+"  ");
      out.println(indent+"</"+"SimulationAgent"+">");
    }
  }

}
