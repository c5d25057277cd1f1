package melrafen.settings;

import java.io.PrintStream;

import org.jdom.Element;

import melrafen.core.AgentStatus;

/**
*
* Title:         SimulationAgentSettings<p>
* Description:   Used to store and load the simulation agents properties<p>
*
*/
public class SimulationAgentSettings {

	/** Element name of this simulation agent's name */
	public static String NAME = "Name";
	public static String DEFAULT_NAME = "SimulationAgent";
	private String name = DEFAULT_NAME;

	/** The network range for the container's nodes */
	private ClassANetworkSettings classANetwork;

	/**
	 * Returns null when the element is absent, even in config mode; the caller decides on a
	 * default.
	 */
	private ClassANetworkSettings readClassANetwork(Element eClassANetwork, boolean configMode) {
		if (eClassANetwork==null) return null;
		ClassANetworkSettings s = ClassANetworkSettings.readFromElement(eClassANetwork, configMode);
		if (s==null) {
			if(!configMode) {
				System.out.println("SimulationAgentSettings: Error reading ClassANetworkSettings");
				return null;
			}
			else {
				s = new ClassANetworkSettings();
			}
		}
		return s;
	}

	/**
		Loads a simulation agent settings from a XMLTree elment.
		@param e Element which contains all needed settings properties
		@return Loaded SimulatioAgent settings if element exists and correct. Otherwise null.
	 */
	public static SimulationAgentSettings readFromElement(Element e, boolean configMode) {
		SimulationAgentSettings s = new SimulationAgentSettings();

		if (e==null || !"SimulationAgent".equals(e.getName())) {
			if(!configMode) {
				System.out.println("SimulationAgentSettings: Cannot find key SimulationAgent");
				return null;
			}
			else {
				return s;
			}
		}
		Element eName = e.getChild(NAME);
		if (eName==null) {
			if (!configMode) {
				System.out.println("SimulationAgentSettings: Cannot find element "+NAME);
				return null;
			}
			else
				s.name = "";
		}
		else {
 			s.name = eName.getText();

			// The class A network is read only when a Name element exists; in config mode a
			// missing Name leaves classANetwork null.
			s.classANetwork = s.readClassANetwork(e.getChild("ClassANetwork"),configMode);
			// readClassANetwork already falls back to defaults in config mode, so this branch
			// matters mostly when the element itself is absent.
			if (s.classANetwork==null) {
				if(!configMode) {
					System.out.println("SimulationAgentSettings: Cannot read ClassANetworkSettings");
					return null;
				}
				else {
					s.classANetwork = new ClassANetworkSettings();
				}
			}
		}

		return s;
	}

	/**
		Returns this simulation agent's name.
		@return The name of this simulation agent
	 */
	public String getName() {
		return name;
	}

	/**
		Sets this simulation agent's name.
		@param name The name of this simulation agent
	 */
	public void setName(String name) {
		this.name = name;
	}


	/**
		Returns the network definition for this simulation's peers.
		@return The ClassANetwork definitions of this simulation agent
	 */
	public ClassANetworkSettings getClassANetwork() {
		return classANetwork;
	}

	/**
		Sets the network definition for this simuation's peers.
		@param value The ClassANetwork definitions of this simulation agent
		@return Always true.
	 */
	public boolean setClassANetwork(ClassANetworkSettings value) {
		classANetwork = value;
		return true;
	}

	public AgentStatus getAgentStatus() {
		AgentStatus s = new AgentStatus();
		s.setStatusValue("state", "offline");
		// Requires classANetwork to be set, as it would otherwise throw NullPointerException.
		s.setStatusValue("subnet", (new Integer(classANetwork.getSubnetID())).toString());
		return s;
	}

	/**
		Optimize the peer's message routings to limit the number of hops.
		This function calls recursively for each contained network optimizeAccessPath. The call returns false, if a severe error occured.
		@return True if the access paths have been sucessfully optimized.
	 */
	public boolean optimizeAccessPathsRecursive() {
		// Also throws NullPointerException if no class A network was set.
		return classANetwork.optimizeAccessPathsRecursive();
	}

	/**
		Writes this simulation agent as a tab separeted XML file into the given PrintStream.
		@param out PrintStream on which this instance is written
		@param indent Indention String which is used as leading string in each line
	 */
	public void write(PrintStream out, String indent) {
		out.println(indent + "<" + NAME + ">" + name + "</" + NAME + ">");
		// A null network is left out of the output, so reading it back outside config mode fails.
		if (classANetwork!=null) {
			out.println(indent + "<" + "ClassANetwork" + ">");
			classANetwork.write(out,indent+"  ");
			out.println(indent + "</" + "ClassANetwork" + ">");
		}
	}
}
