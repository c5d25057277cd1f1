package melrafen.settings;

import java.io.PrintStream;
import java.util.List;

import org.jdom.Element;

public class ClassANetworkSettings {
	public static String SUBNET_ID = "SubnetID";

	public static int DEFAULT_SUBNET_ID = 1;

	public static String DELAY = "Delay";

	public static int MINIMUM_DELAY = 0;

	public static int DEFAULT_DELAY = 1;

	public static int MAXIMUM_DELAY = 255;

	private int subnetID;

	private int delay;

	private ClassBNetworkSettings classBNetworks[];

	private int classBNetworksBySubnetID[];

	private boolean classBNetworksBySubnetIDValid;

	public ClassANetworkSettings() {
		subnetID = DEFAULT_SUBNET_ID;
		delay = DEFAULT_DELAY;
		classBNetworks = new ClassBNetworkSettings[0];
		classBNetworksBySubnetIDValid = false;
	}

	public ClassANetworkSettings(int sID, int d) {
		subnetID = sID;
		delay = d;
		classBNetworks = new ClassBNetworkSettings[0];
		classBNetworksBySubnetIDValid = false;
	}

	private ClassBNetworkSettings[] readClassBNetworks(List eClassBNetworks,
			boolean configMode) {
		if (eClassBNetworks == null)
			return null;

		ClassBNetworkSettings[] networks = new ClassBNetworkSettings[eClassBNetworks
				.size()];

		for (int i = 0; i < eClassBNetworks.size(); i++) {
			networks[i] = ClassBNetworkSettings.readFromElement(
					(Element) eClassBNetworks.get(i), configMode);
			if (networks[i] == null) {
				if (!configMode) {
					System.out
							.println("ClassANetworkSettings: Error reading ClassBNetworksettings ["
									+ i + "]");
					return null;
				}

				// In config mode an unreadable child is replaced by a default network so indexes
				// still match the element order.
				networks[i] = new ClassBNetworkSettings();
			}
		}

		// Any new child array makes the lookup table stale until it is rebuilt.
		classBNetworksBySubnetIDValid = false;

		return networks;
	}

	private int[] generateAccessPathBySubnetID() {
		// Slots 0 to 255 cover every subnet ID that readFromElement accepts after clamping; an ID
		// outside that range set through the two-argument constructor would throw here.
		int[] byID = new int[256];

		//	sign each individual network as invalid first
		for (int i = 0; i < byID.length; i++)
			byID[i] = -1;

		// A later network with the same subnet ID overwrites the earlier index, so duplicates are
		// not detected here and this method never returns null.
		for (int i = 0; i < classBNetworks.length; i++)
			byID[classBNetworks[i].getSubnetID()] = i;

		return byID;
	}

	public static ClassANetworkSettings readFromElement(Element element,
			boolean configMode) {

		ClassANetworkSettings network = new ClassANetworkSettings();

		if ((element == null) || !"ClassANetwork".equals(element.getName())) {
			if (!configMode) {
				System.out
						.println("ClassANetworkSettings: Cannot find key SimulationAgent");
				return null;
			}
		} else {
			Element eSubnetID;
			eSubnetID = element.getChild(SUBNET_ID);
			if (eSubnetID == null) {
				if (!configMode) {
					System.out
							.println("ClassANetworkSettings: Cannot find element "
									+ SUBNET_ID);
					return null;
				}

				// In config mode every missing or invalid value falls back to a default or a
				// clamped bound, so the object is still returned for editing.
				network.subnetID = DEFAULT_SUBNET_ID;
			} else {
				try {
					network.subnetID = Integer.parseInt(eSubnetID.getText());
				} catch (NumberFormatException nfe) {
					// Text that is no number is refused, or replaced by the default in config mode.
					if (!configMode) {
						System.out
								.println("ClassANetworkSettings: Invalid Value ("
										+ eSubnetID.getText() + ") for element "
										+ SUBNET_ID);
						return null;
					}
					network.subnetID = DEFAULT_SUBNET_ID;
				}
				if ((network.subnetID < 1) || (network.subnetID > 255)) {

					if (!configMode) {
						System.out
								.println("ClassANetworkSettings: Invalid Value ("
										+ eSubnetID.getText()
										+ ") for element " + SUBNET_ID);
						return null;
					} else {
						// Clamping example: 300 becomes 255 and 0 becomes 1.
						if (network.subnetID < 1)
							network.subnetID = 1;
						else if (network.subnetID > 255)
							network.subnetID = 255;

					}
				}
			}

			Element eDelay;

			eDelay = element.getChild(DELAY);
			if (eDelay == null) {

				System.out
						.println("ClassANetworkSettings: Cannot find element "
								+ DELAY);

				if (!configMode)
					return null;
				else
					network.delay = DEFAULT_DELAY;
			} else {
				try {
					network.delay = Integer.parseInt(eDelay.getText());
				} catch (NumberFormatException nfe) {
					// Text that is no number is refused, or replaced by the default in config mode.
					if (!configMode) {
						System.out
								.println("ClassANetworkSettings: Invalid Value ("
										+ eDelay.getText() + ") for element "
										+ DELAY);
						return null;
					}
					network.delay = DEFAULT_DELAY;
				}
				if ((network.delay < MINIMUM_DELAY)
						|| (network.delay > MAXIMUM_DELAY)) {

					System.out
							.println("ClassANetworkSettings: Invalid Value ("
									+ eDelay.getText() + ") for element "
									+ DELAY);

					if (!configMode)
						return null;
					else {
						if (network.delay < MINIMUM_DELAY)
							network.delay = MINIMUM_DELAY;
						else if (network.delay > MAXIMUM_DELAY)
							network.delay = MAXIMUM_DELAY;
					}
				}
			}

			network.classBNetworks = network.readClassBNetworks(element
					.getChildren("ClassBNetwork"), configMode);

			if (network.classBNetworks == null) {
				if (!configMode) {
					System.out
							.println("ClassANetworkSettings: Cannot read ClassBNetworkSettings");
					return null;
				}
				network.classBNetworks = new ClassBNetworkSettings[0];
			}

			network.classBNetworksBySubnetID = network
					.generateAccessPathBySubnetID();
			if (network.classBNetworksBySubnetID == null) {
				network.classBNetworksBySubnetIDValid = false;
				if (!configMode) {
					System.out
							.println("ClassANetworkSettings: Class B network id's are not unique!");
					return null;
				}
			} else
				network.classBNetworksBySubnetIDValid = true;
		}

		return network;
	}

	public int getSubnetID() {
		return subnetID;
	}

	public int getDelay() {
		return delay;
	}

	/**
	 * Return the number of registered class b networks in this network
	 * 
	 * @return number of class b networks
	 */
	public int getClassBNetworkCount() {
		return classBNetworks.length;
	}

	/**
	 * Returns the ClassBNetworkSettings at a given array index.
	 * 
	 * @param i
	 *            i - ArrayIndex
	 * @return the ClassBNetworkSettings object, or null if the index is invalid
	 */
	public ClassBNetworkSettings getClassBNetworkSettingsAt(int i) {
		if ((i < 0) || (i >= classBNetworks.length))
			return null;

		return classBNetworks[i];
	}

	/**
	 * Returns the ClassBNetworkSettings for a given subnet id (1 .. 255).
	 * 
	 * @param sID - Subnet ID
	 * @return the ClassBNetworkSettings object, or null if not found
	 */
	public ClassBNetworkSettings getClassBNetworkBySubnetID(int sID) {
		if ((sID < 1) || (sID > 255))
			return null;

		// The table is used only while valid; otherwise a linear scan returns the first match,
		// which can differ from the table when IDs repeat.
		if (classBNetworksBySubnetIDValid) {
			int index = classBNetworksBySubnetID[sID];
			if (index < 0)
				return null;
			return classBNetworks[index];
		} else {
			for (int i = 0; i < classBNetworks.length; i++)
				if (classBNetworks[i].getSubnetID() == sID)
					return classBNetworks[i];
		}

		return null;
	}

	/**
	 * Sets the ClassBNetworkSettings at a given array index.
	 * 
	 * @param i
	 *            i - ArrayIndex
	 * @param sClassBNetworkSettings
	 * 			  Settings for class b network
	 * @return true, if successful
	 */
	public boolean setClassBNetworkAt(int i,
			ClassBNetworkSettings sClassBNetworkSettings) {
		if ((i < 0) || (i >= classBNetworks.length)
				|| (sClassBNetworkSettings == null))
			return false;

		classBNetworks[i] = sClassBNetworkSettings;

		// Replacing a child may change its subnet ID, so the table must be rebuilt before its next
		// use.
		classBNetworksBySubnetIDValid = false;

		return true;
	}

	/**
	 * Adds a new ClassBNetworkSettings
	 * 
	 * @param sClassBNetworkSettings
	 *            Settings for the class b network
	 * @return true, if successful
	 */

	public boolean addClassBNetwork(ClassBNetworkSettings sClassBNetworkSettings) {
		if (sClassBNetworkSettings == null)
			return false;

		ClassBNetworkSettings[] newClassBNetworks = new ClassBNetworkSettings[classBNetworks.length + 1];

		System.arraycopy(classBNetworks, 0, newClassBNetworks, 0,
				classBNetworks.length);

		newClassBNetworks[classBNetworks.length] = sClassBNetworkSettings;

		// The array grows by one per add, copying every element each time.
		classBNetworks = newClassBNetworks;

		classBNetworksBySubnetIDValid = false;

		return true;
	}

	/**
	 * Optimize local access paths by generating lookup table by subnet id
	 * 
	 * @return true if successful
	 */
	public boolean optimizeAccessPaths() {
		if (classBNetworksBySubnetIDValid)
			return true;

		classBNetworksBySubnetID = generateAccessPathBySubnetID();

		if (classBNetworksBySubnetID == null)
			return false;

		classBNetworksBySubnetIDValid = true;

		return true;
	}

	/**
	 * Optimize local and all access paths by generating lookup tables
	 * 
	 * @return true if all access paths have been generated successfully
	 */
	public boolean optimizeAccessPathsRecursive() {
		boolean result = true;

		// A failed local table does not stop the children from being optimized, though the overall
		// result becomes false.
		if (!classBNetworksBySubnetIDValid && !optimizeAccessPaths()) {
			System.out
					.println("ClassANetworkSettings.optimizeAccessPathsRecursive: Local access paths not optimised!");
			result = false;
		}

		for (int i = 0; i < classBNetworks.length; i++)
			result = result && classBNetworks[i].optimizeAccessPathsRecursive();

		return result;
	}

	public void write(PrintStream out, String indent) {
		out.println(indent + "<" + SUBNET_ID + ">" + subnetID + "</"
				+ SUBNET_ID + ">");
		out.println(indent + "<" + DELAY + ">" + delay + "</" + DELAY + ">");
		// Only the child elements are written here; the caller writes the enclosing ClassANetwork
		// tags.
		if (classBNetworks != null) {
			for (int i = 0; i < classBNetworks.length; i++) {
				out.println(indent + "<" + "ClassBNetwork" + ">");
				classBNetworks[i].write(out, indent + "  ");
				out.println(indent + "</" + "ClassBNetwork" + ">");
			}
		}
	}

}
