/*
 * Callbacks a user interface implements to receive peer and agent status lists, final-step and
 * reset notices and log lines, plus a setter linking its SimulationControlAgent.
 */
package melrafen.interfaces;

import melrafen.core.AgentStatusList;
import melrafen.core.PeerStatusList;
import melrafen.core.SimulationControlAgent;

public interface ISimulationGUI {
	public void peerStatusCallback(PeerStatusList statusList);
	
	public void agentStatusCallback(AgentStatusList statusList);

	public void finalStepReachedCallback();
	
	public void resetDoneCallback();
	
	public void setSCA(SimulationControlAgent sca);
	
	public boolean logEnabled();
	
	public void log(String line);

}
