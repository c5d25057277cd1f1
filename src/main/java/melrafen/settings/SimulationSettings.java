/*
 * Loads a simulation configuration from an XML file with JDOM, holds it as runtime settings,
 * simulation-control-agent settings and an ordered array of container settings, and can write it
 * back out as XML. readFromFile parses the document and checks the root and its version through
 * readRoot. It then passes each child element to the reader of the matching settings type. In
 * strict mode the first unreadable section makes the load return null; in config mode that section
 * is replaced by a default object instead. The agent lookups treat the agents of all containers as
 * one flat sequence in container order, and write emits the same tag names that readFromFile looks
 * up.
 */
package melrafen.settings;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.List;
import java.util.StringTokenizer;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

public class SimulationSettings {
	// Tags
	public static final String SIMULATION_SETTINGS = "SimSettings";
	public static final String VERSION = "version";

	public static final String RUNTIME_SETTINGS    = "RuntimeSettings";
	public static final String SIMULATION_CONTROL_AGENT   = "SimulationControlAgent";
	public static final String CONTAINER           = "Container";

	public static final String SIMULATION_AGENT     = "SimulationAgent";
	public static final String CLASS_A_NETWORK      = "ClassANetwork";
	public static final String CLASS_B_NETWORK      = "ClassBNetwork";
	public static final String CLASS_C_NETWORK      = "ClassCNetwork";
	public static final String PEER                 = "Peer";

	// Member variables
	private int version;
	/**
	 * Used when the root has no version attribute, and in config mode when the root fails
	 * validation.
	 */
	public static final int DEFAULT_VERSION = 1;
	private int subversion;
	public static final int DEFAULT_SUBVERSION = 0;
	private RuntimeSettings runtimeSettings;
	private SimulationControlAgentSettings sca;
	/**
	 * Non-null after the constructor and in any object returned by readFromFile, so the agent
	 * lookups can iterate it without a null check.
	 */
	private ContainerSettings[] containers;


	public SimulationSettings() {
		runtimeSettings=new RuntimeSettings();
		sca = new SimulationControlAgentSettings();
		containers = new ContainerSettings[0];
		version = DEFAULT_VERSION;
		subversion = DEFAULT_SUBVERSION;
	}




	/**
	 * Converts the Container elements in document order. In strict mode one unreadable element
	 * rejects the whole list by returning null. In config mode that element is replaced by an
	 * empty ContainerSettings, so array indices still match element positions.
	 */
	private ContainerSettings[] readContainers(List eContainers, boolean configMode) {
		if(eContainers==null) {
			return null;
		}

		ContainerSettings[] c = new ContainerSettings[eContainers.size()];
		for(int i=0; i<eContainers.size(); i++) {
			c[i] = ContainerSettings.readFromElement((Element) eContainers.get(i),configMode);
			if(c[i]==null) {
				if(!configMode) {
					return null;
				}
				else {
					// Create empty Settings to avoid null pointer exceptions
					c[i]=new ContainerSettings();
				}

			}
		}

		return c;
	}





	/**
	 * Accepts only a root named SimSettings. A present version attribute must be "major.minor":
	 * "1.0" yields version 1, subversion 0. "1" throws on the second nextToken and is caught,
	 * giving false, and "0.5" fails the range check. The fields may already be partly overwritten
	 * when false is returned.
	 */
	private boolean readRoot(Element root) {
		// Check if Element is right
		if(root.getName().compareTo(SIMULATION_SETTINGS)!=0) {
			System.out.println("Expected element "+SIMULATION_SETTINGS+" not found.");
			return false;
		}

		// Read Attribute version
		String versionInfo = root.getAttributeValue(VERSION);

		if(versionInfo==null) {
			version = DEFAULT_VERSION;
			subversion = DEFAULT_SUBVERSION;
		} else {

			try {
				StringTokenizer st = new StringTokenizer(versionInfo,".");
				version = Integer.parseInt(st.nextToken());
				subversion = Integer.parseInt(st.nextToken());
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}

			if (version < 1 || subversion < 0) {
				return false;
			}
		}

		return true;
	}


	/**
	 * Returns null on any parse or I/O error in both modes. After parsing succeeds, only strict
	 * mode returns null, at the first section that cannot be read.
	 */
	public static SimulationSettings readFromFile(String fileName, boolean configMode) {
		SimulationSettings s = new SimulationSettings();
		SAXBuilder builder = new SAXBuilder();
		Document doc;
		try {
			doc = builder.build( new File(fileName));
		} catch (JDOMException e) {
			e.printStackTrace();
			return null;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}

		Element root = doc.getRootElement();

		if (!s.readRoot(root)) {
			if(!configMode) {
				System.out.println("No valid Simulation Settings XML-File: "+fileName);
				return null;
			}
			else {
				// Needed because readRoot may have stored part of a bad version before failing,
				// e.g. "2.x" leaves version 2.
				s.version = DEFAULT_VERSION;
				s.subversion = DEFAULT_SUBVERSION;
			}
		}

		// Get the runtime settings
		s.runtimeSettings = RuntimeSettings.readFromElement(root.getChild(RUNTIME_SETTINGS),configMode);
		if (s.runtimeSettings == null) {
			if(!configMode) {
				System.out.println(fileName+" doesn't seem to be a valid Simulation Settings XML-File, " +
						"error reading element "+RUNTIME_SETTINGS);
				return null;
			}
			else {
				s.runtimeSettings = new RuntimeSettings();
			}
		}

		// Get the Simulation Control Agent settings
		s.sca = SimulationControlAgentSettings.readFromElement(root.getChild(SIMULATION_CONTROL_AGENT),configMode);
		if (s.sca == null) {
			if(!configMode) {
				System.out.println(fileName+" doesn't seem to be a valid Simulation Settings XML-File, " +
						"error reading element "+SIMULATION_CONTROL_AGENT);
				return null;
			}
			else {
				s.sca = new SimulationControlAgentSettings();
			}
		}

		// Get the Container settings
		List eContainers = root.getChildren(CONTAINER);
		// getChildren yields the Container elements in document order, and this order fixes the
		// agent numbering used by getAgentAt.
		s.containers = s.readContainers(eContainers,configMode);
		if (s.containers == null) {
			if(!configMode) {
				System.out.println(fileName+" doesn't seem to be a valid Simulation Settings XML-File, " +
						"error reading element(s) "+CONTAINER);
				return null;
			}
			else {
				s.containers = new ContainerSettings[0];
			}
		}



		return s;
	}


	public SimulationControlAgentSettings getSCA() {
		return sca;
	}

	/**
	 * Sums the per-container counts, giving the upper bound for indices accepted by getAgentAt.
	 */
	public int getAgentCount() {
		int result=0;
		for(int i=0; i<containers.length; i++) {
			result+=containers[i].getSimulationAgentCount();
		}
		return result;
	}

	public SimulationAgentSettings getAgentAt(int i) {
		int j=0;
		int counter=0;

		// Skips whole containers until i falls inside one. With counts 3 and 2, i=4 skips the
		// first container (4>=3), stops at the second (4<5), and returns its agent 4-3=1. With i=5
		// both are skipped and null is returned.
		while ( (j<containers.length) && (i>=counter+containers[j].getSimulationAgentCount()) ) {
			counter+=containers[j].getSimulationAgentCount();
			j++;
		}

		if(j==containers.length) {
			return null;
		}
		else {
			return containers[j].getSimulationAgentAt(i-counter);
		}
	}

	/**
	 * Returns the first agent whose name matches exactly, searching containers and then agents in
	 * order.
	 */
	public SimulationAgentSettings getAgentByName(String name) {
		for(int i=0; i<containers.length; i++) {
			for(int j=0; j<containers[i].getSimulationAgentCount(); j++) {
				if(containers[i].getSimulationAgentAt(j).getName().compareTo(name)==0) {
					return containers[i].getSimulationAgentAt(j);
				}
			}
		}
		return null;
	}

	/**
	 * Compares only each agent's class A network subnet ID; the first matching agent in container
	 * order wins, and null means no agent matched.
	 */
	public String getAgentNameForSubnet(int s)
	{
		//get the agent associated with target network number
		for(int i=0; i<containers.length; i++) {
			for(int j=0; j<containers[i].getSimulationAgentCount(); j++) {
				if(containers[i].getSimulationAgentAt(j).getClassANetwork().getSubnetID()== s) {
					return containers[i].getSimulationAgentAt(j).getName();
				}
			}
		}
		return null;
	}


	public int getContainerCount() {
		return containers.length;
	}

	public ContainerSettings getContainerAt(int i) {
		if(i<0 || i>=containers.length) {
			return null;
		} else {
			return containers[i];
		}
	}


	/**
	 * Replaces only an existing slot; an out-of-range index or null settings returns false and
	 * leaves the array unchanged.
	 */
	public boolean setContainerAt(int i, ContainerSettings s) {
		if(i<0 || i>=containers.length || s==null) {
			return false;
		} else {
			containers[i]=s;
			return true;
		}
	}


	public boolean addContainer(ContainerSettings s) {
		if(s==null) {
			return false;
		} else {
			// Grows the array by one and copies the old entries, keeping their order, so each add
			// costs time linear in the container count.
			ContainerSettings[] newContainers = new ContainerSettings[containers.length+1];
			System.arraycopy(containers,0,newContainers,0,containers.length);
			newContainers[containers.length]=s;
			containers=newContainers;

			return true;
		}
	}

	public RuntimeSettings getRuntimeSettings(){
		return runtimeSettings;
	}



	public int getSubversion() {
		return subversion;
	}

	public int getVersion() {
		return version;
	}

	/**
	 * Keeps visiting every agent after a failure, so each one is attempted; the result is false if
	 * any of them failed.
	 */
	public boolean optimizeAccessPathsRecursive() {
		boolean result = true;

		for(int i=0; i<containers.length; i++) {
			for(int j=0; j<containers[i].getSimulationAgentCount(); j++) {
				if(!containers[i].getSimulationAgentAt(j).optimizeAccessPathsRecursive()) {
					System.out.println("SimulationSettings.optimizeAccessPathsRecursive: Recursive access paths not optimised!");
					result = false;
				}
			}
		}

		return result;
	}

	/**
	 * Each section is nested two spaces deeper than indent. The version is written as
	 * "version.subversion", the form readRoot splits on the dot.
	 */
	public void write(PrintStream out, String indent) {
		out.println(indent+"<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
		out.println(indent+"<"+SIMULATION_SETTINGS+" "+VERSION+"=\""+version+"."+subversion+"\">");

		if(runtimeSettings!=null){
			out.println(indent+"  <"+RUNTIME_SETTINGS+">");
			runtimeSettings.write(out,indent+"  "+"  ");
			out.println(indent+"  </"+RUNTIME_SETTINGS+">");
		}

		if(sca!=null) {
			out.println(indent+"  <"+SIMULATION_CONTROL_AGENT+">");
			sca.write(out,indent+"  "+"  ");
			out.println(indent+"  </"+SIMULATION_CONTROL_AGENT+">");
		}

		if(containers!=null) {
			for(int i=0; i<containers.length; i++) {
				out.println(indent+"  <"+CONTAINER+">");
				containers[i].write(out,indent+"  "+"  ");
				out.println(indent+"  </"+CONTAINER+">");
			}
		}

		out.println(indent+"</"+SIMULATION_SETTINGS+">");
	}


	/**
	 * Any exception while opening or writing is printed and reported as false.
	 */
	public boolean writeToFile(String fileName) {
		try {
			PrintStream out = new PrintStream(new FileOutputStream(fileName));

			write(out,"");

			out.close();

			return true;

		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Converts the flat file peers.spl through SettingsImporter and saves the result as
	 * simulation.xml in the working directory.
	 */
	public static void main(String[] args) {
		try {
			SimulationSettings s =SettingsImporter.importFlatSimulation("peers.spl");
			s.writeToFile("simulation.xml");
			System.out.println("Wrote file simulation.xml");
		} catch (IOException e) {
			e.printStackTrace();
		}

	}
}
