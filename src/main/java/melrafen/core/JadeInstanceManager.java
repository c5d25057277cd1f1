package melrafen.core;

import jade.core.Profile;
import jade.core.ProfileImpl;
import jade.core.Runtime;
import jade.wrapper.AgentContainer;
import jade.wrapper.StaleProxyException;

import melrafen.settings.ContainerSettings;
import melrafen.settings.SimulationAgentSettings;
import melrafen.settings.SimulationControlAgentSettings;
import melrafen.settings.SimulationSettings;
import melrafen.settings.SimulationSettingsManager;

/**
 * Starts JADE in this JVM from the settings: the main container at the SCA's host and port with
 * the SimulationControlAgent, or the containers with the simulation agents. The platform keeps
 * JADE's default name host:port/JADE, which the simulation agents use to address the SCA.
 */
public class JadeInstanceManager {

  private static SimulationControlAgent sca;

  /** Returns once the SCA's setup() has run. */
  public static void startMainContainerAndSCA() {
    SimulationControlAgentSettings s = SimulationSettingsManager.getSimulationSettingsInstance().getSCA();
    // true makes this the main container. The null platform id leaves JADE's default platform
    // name.
    Profile p = new ProfileImpl(s.getHost(), s.getPort(), null, true);
    AgentContainer main = Runtime.instance().createMainContainer(p);
    if (main == null) {
      System.out.println("Could not start the main container at " + s.getHost() + ":" + s.getPort());
      // Exits because nothing else can run without the main container.
      System.exit(-1);
    }
    sca = new SimulationControlAgent();
    try {
      // acceptNewAgent takes this very instance, so sca is the running agent that the loop below
      // polls.
      main.acceptNewAgent(s.getName(), sca).start();
    } catch (StaleProxyException e) {
      e.printStackTrace();
      System.exit(-1);
    }
    // setup() sets the agent list first and leaves SETUP_MYSELF last
    while (sca.getAgentStatusList() == null || sca.getCurrentStatus() == SimulationControlAgent.SETUP_MYSELF) {
      try {
        Thread.sleep(50);
      } catch (InterruptedException e) {
      }
    }
  }

  public static SimulationControlAgent getSimulationControlAgentInstance() {
    return sca;
  }

  /** Starts each container of the settings, joined to the main container, with its agents. */
  public static void startContainer() {
    SimulationSettings settings = SimulationSettingsManager.getSimulationSettingsInstance();
    for (int i = 0; i < settings.getContainerCount(); i++) {
      ContainerSettings c = settings.getContainerAt(i);
      // false makes this a peripheral container that joins the main container at the SCA's host
      // and port.
      Profile p = new ProfileImpl(settings.getSCA().getHost(), settings.getSCA().getPort(), null, false);
      p.setParameter(Profile.CONTAINER_NAME, c.getName());
      AgentContainer container = Runtime.instance().createAgentContainer(p);
      if (container == null) {
        System.out.println("Could not join the main container at " + settings.getSCA().getHost() + ":" + settings.getSCA().getPort());
        System.exit(-1);
      }
      for (int j = 0; j < c.getSimulationAgentCount(); j++) {
        SimulationAgentSettings a = c.getSimulationAgentAt(j);
        SimulationAgent agent = new SimulationAgent();
        // The agent is named, placed and given its network before start(), so these values are
        // there when JADE runs it.
        agent.setName(a.getName());
        agent.setContainerName(c.getName());
        agent.setup(a.getClassANetwork());
        try {
          container.acceptNewAgent(a.getName(), agent).start();
        } catch (StaleProxyException e) {
          e.printStackTrace();
        }
      }
    }
  }
}
