package melrafen.settings;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Properties;
import java.util.TreeMap;

/**
*
* Title:         SettingsImporter<p>
* Description:   This class is used to import simulation parameters
*                from a flat simulation description (file).<p>
*
*/
public class SettingsImporter {

	/**
	 * Returns the distinct values sorted, so container i is bound to the same agent name on every
	 * import.
	 */
	private static String[] getUniqueValues(Properties properties) {

		// The TreeMap is used only as a sorted set; the stored value is ignored.
		TreeMap uniqueValues = new TreeMap();
		Enumeration keys = properties.keys();
		while(keys.hasMoreElements()) {
			String value = properties.getProperty((String)keys.nextElement());
			if (!uniqueValues.containsKey(value) ) {
				// Value is unique, insert it into the map
				uniqueValues.put(value, "");
			}
		}

		String[] result = new String[uniqueValues.size()];
		int counter = 0;
		for (Iterator i = uniqueValues.keySet().iterator(); i.hasNext() ; ) {
			result[counter++] = (String)i.next();
		}
		return result;
	}

	/**
		Imports a flat simulation from the given filename.
		@param fileName Filename
		@return SimulationSettings if the specified file is correct. Otherwise, null.
	 */
	public static SimulationSettings importFlatSimulation(String fileName) throws IOException {
		// The four maps share the same ids as keys, and each line from the file fills one entry in
		// every map.
		Properties addressByID  = new Properties();
		Properties runtimeClassByID = new Properties();
		Properties agentByID 	= new Properties();
		Properties propertiesByID = new Properties();

		BufferedReader in = new BufferedReader(new FileReader(fileName));
		String currentLine;
		if (!in.ready()) {
			System.out.println("Not ready to read from " + fileName);
		}
		int lineNumber = 0;
		int emptyLines = 0;
		boolean generateAddresses = false;
		while ((currentLine = in.readLine()) != null) {
			lineNumber++;
			if (currentLine.trim().length()==0) {
				System.out.println("Empty line " + lineNumber);
				emptyLines++;
				continue;
			}

			// Any line with fewer than four commas, or without the braces, throws and the whole
			// import returns null.
			try {
				// read id
				String id = currentLine.substring(0, currentLine.indexOf(",")).trim();
				currentLine = currentLine.substring(currentLine.indexOf(",") + 1, currentLine.length());

				// read address
				String address = currentLine.substring(0, currentLine.indexOf(",")).trim();
				// The first non-empty line decides whether addresses are given at all; every later
				// line must match it.
				if (lineNumber - emptyLines == 1)
					generateAddresses = address.length() == 0;
				else if (generateAddresses != (address.length() == 0)) {
					System.out.println("Inconsinstent addresses in line " + lineNumber);
					System.out.println("Either all or no address must be set.");
					in.close();
					return null;
				}
				currentLine = currentLine.substring(currentLine.indexOf(",") + 1, currentLine.length());

				// read runtime class
				String runtimeClass = currentLine.substring(0, currentLine.indexOf(",")).trim();
				currentLine = currentLine.substring(currentLine.indexOf(",") + 1, currentLine.length());

				// read agent name
				String agent = currentLine.substring(0, currentLine.indexOf(",")).trim();
				currentLine = currentLine.substring(currentLine.indexOf(",") + 1, currentLine.length());

				// read properties
				String properties = currentLine.substring(currentLine.indexOf("{") + 1, currentLine.indexOf("}")).trim();

				// insert values into properties -> ids must be unique!
				if (addressByID.containsKey(id)) {
					System.out.println("ID not unique in line " + lineNumber);
					in.close();
					return null;
				}
				addressByID.put(id, address);
				runtimeClassByID.put(id, runtimeClass);
				agentByID.put(id, agent);
				propertiesByID.put(id, properties);
			} catch (Exception e) {
						System.out.println("Error reading line " + lineNumber);
						in.close();
						return null;
			}
		}
		in.close();

		// Create an address tree
		TreeMap addressSortedByID = new TreeMap(addressByID);

		// Get all agents in a given index
		String[] agents = getUniqueValues(agentByID);

		// Counter for agent range
		int[] modulos = new int[agents.length];
		for(int i=0; i<modulos.length; i++) modulos[i] = 0;

		// Create a simulation setting tree
		SimulationSettings s = new SimulationSettings();

		// First create the containers, simulation agents
		for(int i=0; i<agents.length; i++) {
			ContainerSettings c = new ContainerSettings();
			c.setName("Container-" + ( new Integer(i+1) ).toString());

			// Create one simulation agent for each container
			SimulationAgentSettings a = new SimulationAgentSettings();
			a.setName(agents[i]);
			a.setClassANetwork(new ClassANetworkSettings(i+1, ClassANetworkSettings.MINIMUM_DELAY));
			c.addSimulationAgent(a);

			s.addContainer(c);
		}

		// Iterate the sorted address-tree and assign the peers
		for(Iterator idIterator = addressSortedByID.keySet().iterator(); idIterator.hasNext();) {
			String id = (String)idIterator.next();

			// Find the right agent for this peer
			for(int j=0; j<agents.length; j++) {
				if(agents[j].compareTo(agentByID.getProperty(id)) == 0) {
					// Current agent -> get the corresponding values
					int currentClassB  = modulos[j]/65025;
					int currentClassC  = (modulos[j]%65025)/255;
					int currentPeer    = modulos[j]%255;

					// Check if a new subnet is necessary
					if(modulos[j]%65025 == 0) {
						ClassBNetworkSettings b = new ClassBNetworkSettings(currentClassB+1, ClassBNetworkSettings.MINIMUM_DELAY);
						s.getContainerAt(j).getSimulationAgentAt(0).getClassANetwork().addClassBNetwork(b);
					}

					if(modulos[j]%255 == 0) {
						ClassCNetworkSettings c = new ClassCNetworkSettings(currentClassC+1, ClassCNetworkSettings.MINIMUM_DELAY);
						s.getContainerAt(j).getSimulationAgentAt(0).getClassANetwork().getClassBNetworkSettingsAt(currentClassB).addClassCNetwork(c);
					}

					// Now, create the new peer
					PeerSettings p = new PeerSettings(currentPeer+1);
					p.setPeerID(id);
					p.setRuntimeClass(runtimeClassByID.getProperty(id));
					s.getContainerAt(j).getSimulationAgentAt(0).getClassANetwork().getClassBNetworkSettingsAt(currentClassB).getClassCNetworkSettingsAt(currentClassC).addPeer(p);

					// Create a new address and set it as new address for the old hostID in the addressByID Property
					String address = (new Integer(j+1)).toString()      + "." +
										  (new Integer(currentClassB+1)).toString() + "." +
										  (new Integer(currentClassC+1)).toString() + "." +
										  (new Integer(currentPeer+1)).toString();
					// The map is overwritten in place while the second pass still iterates its
					// TreeMap copy; the copy keeps the original order and key set.
					addressByID.setProperty(id, address);

					// Increment the modulo Counter
					modulos[j]++;
				} // end if agents =
			} // end for j
		} // end for id

		// Reset the AddressModulo from the different agents
		for(int j=0; j<modulos.length; j++) {
			// The second pass must walk the same sorted ids with the same counters, so it reaches
			// each PeerSettings by the index it was stored under.
			modulos[j] = 0;
		}

		// Iterate again over the imported file and replace all dependencies in the peer properties
		for(Iterator idIterator = addressSortedByID.keySet().iterator(); idIterator.hasNext();) {
			String id = (String)idIterator.next();

			// Find the right agent for this peer
			for(int j=0; j<agents.length; j++) {
				if(agents[j].compareTo(agentByID.getProperty(id)) == 0) {
					// Current agent -> get the corresponding values
					int currentClassB  = modulos[j]/65025;
					int currentClassC  = (modulos[j]%65025)/255;
					int currentPeer    = modulos[j]%255;

					// Get the peer and set the new address
					PeerSettings p = s.getContainerAt(j).getSimulationAgentAt(0).getClassANetwork().getClassBNetworkSettingsAt(currentClassB).getClassCNetworkSettingsAt(currentClassC).getPeerAt(currentPeer);

					// Replace the dependencies
					String props = propertiesByID.getProperty(id);

					// Scan the properties and replace all dependencies
					String restProps = props;
					String newProps = "";
					String substID;
					// Each [id] is replaced with the generated address of that peer. Text after an
					// unmatched [ or ] is copied unchanged; an unknown id appends the text "null".
					while((restProps.indexOf("[") != -1) && (restProps.indexOf("]") != -1)) {
						substID = restProps.substring(restProps.indexOf("[")+1,restProps.indexOf("]")); // ID
						newProps += restProps.substring(0,restProps.indexOf("["));   				// Text before the [
						newProps += addressByID.getProperty(substID); // Generated address of the referenced peer
						restProps = restProps.substring(restProps.indexOf("]")+1);
					}
					// Write the remains
					newProps += restProps;

					// Set the new peer properties
					p.setProperties(newProps);

					// Increment the modulo Counter
					modulos[j]++;
				} // end if agents =
			} // end for j
		} // end for id

		return s;
	}

	/** ONLY FOR TESTING PURPOSES OF IMPORTING A FLAT SIMULATION DESCRIPTION */
	public static void main(String args[]) {
		try {
			SimulationSettings s = SettingsImporter.importFlatSimulation("/users/tester/melrafen/test.spl");
			s.write(System.out, "");
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
