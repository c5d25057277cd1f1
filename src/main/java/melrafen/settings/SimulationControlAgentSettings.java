package melrafen.settings;

import java.io.PrintStream;
import java.net.InetAddress;
import java.net.UnknownHostException;

import org.jdom.Element;

/**
 *
 * Title:         SimulationControlAgentSettings<p>
 * Description:   Used to store and load the the simulation control agent's properties.<p>
 *
 */
public class SimulationControlAgentSettings {
 
	private static final long serialVersionUID = 6646025698425619883L;
	public static String NAME = "Name";

	public static String DEFAULT_NAME = "SCA";
	private String name = DEFAULT_NAME;

	public static String SERVICE_DESCRIPTION_NAME = "ServiceDescriptionName";
	public static String DEFAULT_SERVICE_DESCRIPTION_NAME = "P2P-Simulation-Environment";
	private String serviceDescriptionName = DEFAULT_SERVICE_DESCRIPTION_NAME;

	public static String SERVICE_DESCRIPTION_TYPE = "ServiceDescriptionType";
	public static String DEFAULT_SERVICE_DESCRIPTION_TYPE = "P2P-Simulation";
	private String serviceDescriptionType = DEFAULT_SERVICE_DESCRIPTION_TYPE;

	public static String HOST = "Host";
	public static String DEFAULT_HOST = "localhost";
	private String host;

	public static String PORT = "Port";
	public static int DEFAULT_PORT = 1099;
	private int port;

	public static String PLATFROM_ID = "PlatformID";
	public static String DEFAULT_PLATFROM_ID = "localhost";
	private String platformID;

 	/**
 	 * The port used when the Port element is missing in config mode; it has the same value as
 	 * DEFAULT_PORT.
 	 */
 	public static int JADE_PORT = 1099;

	/**
	 * Sets all settings to default value, except the host property, which is set
	 * to the local machine hostname.
	 */
	public SimulationControlAgentSettings() {
		try {
			// set host to local machine host name
			InetAddress localMachine = InetAddress.getLocalHost();
			host = localMachine.getHostName();
			platformID = localMachine.getHostName();
		} catch (UnknownHostException uhe) {
			// The fallback is only a last resort; the message warns that a plain localhost name
			// may not be accepted.
			System.out.println("SimulationControlAgentSettings: Attention! The SCA Hostname is set to localhost. This will most likely not work, since the JADE system expects a domain name!");
			host = DEFAULT_HOST;
			platformID = DEFAULT_PLATFROM_ID;
		}
		port = DEFAULT_PORT;
	}

	/**
	 * Loads a simulation agent settings from a XMLTree elment.
	 * @param e Element which contains all needed settings properties
	 * @return Loaded SimulatioAgent settings if element exists and correct. Otherwise if e is null and configMode=true the default settings are returned. Otherwise null.
	 */
	public static SimulationControlAgentSettings readFromElement(Element e, boolean configMode) {
		SimulationControlAgentSettings sca = new SimulationControlAgentSettings();

		if (e==null || !"SimulationControlAgent".equals(e.getName())) {
			if (!configMode) {
				System.out.println("SimulationControlAgentSettings: Cannot find key SimulationControlAgent");
				return null;
			}
			else {
				// In config mode, a missing or misnamed element gives the constructor defaults,
				// including the local host name.
				return sca;
			}
		}
		Element eName = e.getChild(NAME);
		if (eName==null) {
			if (!configMode) {
				System.out.println("SimulationControlAgentSettings: Cannot find element "+NAME);
				return null;
			}
			else
				sca.name = "SimulationControlAgent";
		}
		else
			sca.name = eName.getText();

		Element eServiceDescriptionName = e.getChild(SERVICE_DESCRIPTION_NAME);
		if (eServiceDescriptionName==null) {
			if (!configMode) {
				System.out.println("SimulationControlAgentSettings: Cannot find element "+SERVICE_DESCRIPTION_NAME);
				return null;
			}
			else
				sca.serviceDescriptionName = "P2P-Simulation-Environment";
		}
		else
			sca.serviceDescriptionName = eServiceDescriptionName.getText();

		Element eServiceDescriptionType = e.getChild(SERVICE_DESCRIPTION_TYPE);
		if (eServiceDescriptionType==null) {
			if (!configMode) {
				System.out.println("SimulationControlAgentSettings: Cannot find element "+SERVICE_DESCRIPTION_TYPE);
				return null;
			}
			else
				sca.serviceDescriptionType = "P2P-Simulation";
		}
		else
			sca.serviceDescriptionType = eServiceDescriptionType.getText();

		Element eHost = e.getChild(HOST);
		if (eHost==null) {
			if (!configMode) {
				System.out.println("SimulationControlAgentSettings: Cannot find element "+HOST);
				return null;
			}
			else
				sca.host = "";
		}
		else
			sca.host = eHost.getText();

		Element ePort = e.getChild(PORT);
		if (ePort ==null) {
			if (!configMode) {
				System.out.println("SimulationControlAgentSettings: Cannot find element "+PORT);
				return null;
			}
			else
				sca.port = JADE_PORT;
		}
		else
			sca.port = Integer.parseInt(ePort.getText());

		Element ePlatformID = e.getChild(PLATFROM_ID);
		if (ePlatformID==null) {
			if (!configMode) {
				System.out.println("SimulationControlAgentSettings: Cannot find element "+PLATFROM_ID);
				return null;
			}
			else
				sca.platformID = "";
		}
		else
			sca.platformID = ePlatformID.getText();

		return sca;
	}

	/**
	 * Returns this simulation agent's name.
	 * @return The name of this simulation agent
	 */
	public String getName() {
		return name;
	}

	/**
	 * Returns the hostname on which the preferred simulation controle agent runs.
	 */
	public String getHost() {
		return host;
	}

	/**
	 * Returns the port on which the preferred simulation controle agent listnens.
	 */
	public int getPort() {
		return port;
	}

	/**
	 * Returns the platform id on which the preferred simulation controle agent listens.
	 */
	public String getPlatformID() {
		return platformID;
	}

	/**
	 * Returns the preferred simulation control agent service description name.
	 * By default, this string is P2P-Simulation-Environment
	 * @return The service description name of the preferred SCA
	 */
	public String getServiceDescriptionName() {
		return serviceDescriptionName;
	}

	/**
	 * Returns the preferred simulation control agent service description type.
	 * By default, this string is P2P-Simulation
	 * @return The service description type of the preferred SCA
	 */
	public String getServiceDescriptionType() {
		return serviceDescriptionType;
	}

	/**
	 * Writes this simulation agent as a tab separeted XML file into the given PrintStream.
	 * @param out PrintStream on which this instance is written
	 * @param indent Indention String which is used as leading string in each line
	 */
	public void write(PrintStream out, String indent) {
		// The output has no enclosing element; the caller must wrap it in a SimulationControlAgent
		// element for readFromElement to accept it.
		out.println(indent + "<" + NAME + ">" + name + "</" + NAME + ">");

		out.println(indent + "<" + SERVICE_DESCRIPTION_NAME + ">" + serviceDescriptionName + "</" + SERVICE_DESCRIPTION_NAME + ">");
		out.println(indent + "<" + SERVICE_DESCRIPTION_TYPE + ">" + serviceDescriptionType + "</" + SERVICE_DESCRIPTION_TYPE + ">");
		// Values are written without XML escaping.
		out.println(indent + "<" + HOST + ">" + host + "</" + HOST + ">");
		out.println(indent + "<" + PORT + ">" + port + "</" + PORT + ">");
		out.println(indent + "<" + PLATFROM_ID + ">" + platformID + "</" + PLATFROM_ID + ">");
	}

}
