package melrafen.settings;

import java.io.PrintStream;
import java.util.List;

import org.jdom.Element;

public class ClassBNetworkSettings {

	public static String SUBNET_ID = "SubnetID";

	public static int DEFAULT_SUBNET_ID = 1;

	public static String DELAY = "Delay";

	public static int MINIMUM_DELAY = 0;

	public static int DEFAULT_DELAY = 1;

	public static int MAXIMUM_DELAY = 255;

	private int subnetID;

	private int delay;

	private ClassCNetworkSettings classCNetworks[];

	private int classCNetworksBySubnetID[];

	private boolean classCNetworksBySubnetIDValid;

	public ClassBNetworkSettings() {
		subnetID = DEFAULT_SUBNET_ID;
		delay = DEFAULT_DELAY;
		classCNetworks = new ClassCNetworkSettings[0];
		classCNetworksBySubnetIDValid = false;
	}

	public ClassBNetworkSettings(int sID, int d) {
		subnetID = sID;
		delay = d;
		classCNetworks = new ClassCNetworkSettings[0];
		classCNetworksBySubnetIDValid = false;
	}

	private ClassCNetworkSettings[] readClassCNetworks(List eClassCNetworks,
			boolean configMode) {
		if (eClassCNetworks == null)
			return null;

		ClassCNetworkSettings[] networks = new ClassCNetworkSettings[eClassCNetworks
				.size()];

		for (int i = 0; i < eClassCNetworks.size(); i++) {
			networks[i] = ClassCNetworkSettings.readFromElement(
					(Element) eClassCNetworks.get(i), configMode);
			if (networks[i] == null) {
				if (!configMode) {
					System.out
							.println("ClassBNetworkSettings: Error reading ClassCNetworkSettings ["
									+ i + "]");
					return null;
				}

				// A default network keeps the array aligned with the element order.
				networks[i] = new ClassCNetworkSettings();
			}
		}

		classCNetworksBySubnetIDValid = false;

		return networks;
	}

	private int[] generateAccessPathBySubnetID() {
		// Slots 0 to 255 cover every clamped subnet ID; a later duplicate overwrites the earlier
		// index, so this never returns null.
		int[] byID = new int[256];

		//	sign each individual network as invalid first
		for (int i = 0; i < byID.length; i++)
			byID[i] = -1;

		for (int i = 0; i < classCNetworks.length; i++)
			byID[classCNetworks[i].getSubnetID()] = i;

		return byID;
	}

	public static ClassBNetworkSettings readFromElement(Element element,
			boolean configMode) {

		ClassBNetworkSettings network = new ClassBNetworkSettings();

		// Unlike the class A reader, this message is printed in config mode too, where a default
		// network is returned.
		if ((element == null) || !"ClassBNetwork".equals(element.getName())) {
			System.out
					.println("ClassBNetworkSettings: Cannot find key ClassBNetwork");
			if (!configMode)
				return null;
		} else {
			Element eSubnetID;

			eSubnetID = element.getChild(SUBNET_ID);
			if (eSubnetID == null) {
				System.out
						.println("ClassBNetworkSettings: Cannot find element "
								+ SUBNET_ID);

				if (!configMode)
					return null;
				else
					network.subnetID = DEFAULT_SUBNET_ID;
			} else {
				try {
					network.subnetID = Integer.parseInt(eSubnetID.getText());
				} catch (NumberFormatException nfe) {
					// Text that is no number is refused, or replaced by the default in config mode.
					if (!configMode) {
						System.out
								.println("ClassBNetworkSettings: Invalid Value ("
										+ eSubnetID.getText() + ") for element "
										+ SUBNET_ID);
						return null;
					}
					network.subnetID = DEFAULT_SUBNET_ID;
				}
				if ((network.subnetID < 1) || (network.subnetID > 255)) {
					System.out
							.println("ClassBNetworkSettings: Invalid Value ("
									+ eSubnetID.getText() + ") for element "
									+ SUBNET_ID);

					if (!configMode)
						return null;
					else {
						// Clamping example: 300 becomes 255 and -5 becomes 1.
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

				if (!configMode) {
					System.out
							.println("ClassBNetworkSettings: Cannot find element "
									+ DELAY);

					return null;
				} else
					network.delay = DEFAULT_DELAY;
			} else {
				try {
					network.delay = Integer.parseInt(eDelay.getText());
				} catch (NumberFormatException nfe) {
					// Text that is no number is refused, or replaced by the default in config mode.
					if (!configMode) {
						System.out
								.println("ClassBNetworkSettings: Invalid Value ("
										+ eDelay.getText() + ") for element "
										+ DELAY);
						return null;
					}
					network.delay = DEFAULT_DELAY;
				}
				if ((network.delay < MINIMUM_DELAY)
						|| (network.delay > MAXIMUM_DELAY)) {
					if (!configMode) {
						System.out
								.println("ClassBNetworkSettings: Invalid Value ("
										+ eDelay.getText()
										+ ") for element "
										+ DELAY);

						return null;
					} else {
						// Delay is clamped to 0 .. 255; for example 400 becomes 255.
						if (network.delay < MINIMUM_DELAY)
							network.delay = MINIMUM_DELAY;
						else if (network.delay > MAXIMUM_DELAY)
							network.delay = MAXIMUM_DELAY;
					}
				}
			}

			network.classCNetworks = network.readClassCNetworks(element
					.getChildren("ClassCNetwork"), configMode);

			if (network.classCNetworks == null) {
				System.out
						.println("ClassBNetworkSettings: Cannot read ClassCNetworkSettings");
				if (!configMode)
					return null;

				// This point is reached only when getChildren returned null; in config mode an
				// empty array is used instead.
				network.classCNetworks = new ClassCNetworkSettings[0];
			}

			network.classCNetworksBySubnetID = network
					.generateAccessPathBySubnetID();
			if (network.classCNetworksBySubnetID == null) {
				network.classCNetworksBySubnetIDValid = false;
				if (!configMode) {
					System.out
							.println("ClassBNetworkSettings: Class C network id's are not unique!");
					return null;
				}
			} else
				network.classCNetworksBySubnetIDValid = true;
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
	 * Return the number of registered class c networks in this network
	 * 
	 * @return number of class c networks
	 */
	public int getClassCNetworkCount() {
		return classCNetworks.length;
	}

	/**
	 * Returns the ClassCNetworkSettings at a given array index.
	 * 
	 * @param i
	 *            i - ArrayIndex
	 * @return the ClassCNetworkSettings object, or null if the index is invalid
	 */
	public ClassCNetworkSettings getClassCNetworkSettingsAt(int i) {
		if ((i < 0) || (i >= classCNetworks.length))
			return null;

		return classCNetworks[i];
	}

	/**
	 * Returns the ClassCNetworkSettings for a given subnet id (1 .. 255).
	 * 
	 * @param sID - Subnet ID
	 * @return the ClassCNetworkSettings object, or null if not found
	 */
	public ClassCNetworkSettings getClassCNetworkSettingsBySubnetID(int sID) {
		if ((sID < 1) || (sID > 255))
			return null;

		// The table is used only while valid; the fallback scan returns the first match, which can
		// differ from the table when IDs repeat.
		if (classCNetworksBySubnetIDValid) {
			int index = classCNetworksBySubnetID[sID];
			if (index < 0)
				return null;
			return classCNetworks[index];
		} else {
			for (int i = 0; i < classCNetworks.length; i++)
				if (classCNetworks[i].getSubnetID() == sID)
					return classCNetworks[i];
		}

		return null;
	}

	/**
	 * Sets the ClassCNetworkSettings at a given array index.
	 * 
	 * @param i
	 *            i - ArrayIndex
	 * @param sClassCNetworkSettings
	 *            settings for the class c network
	 * @return true, if successful
	 */
	public boolean setClassCNetworkAt(int i,
			ClassCNetworkSettings sClassCNetworkSettings) {
		if ((i < 0) || (i >= classCNetworks.length)
				|| (sClassCNetworkSettings == null))
			return false;

		classCNetworks[i] = sClassCNetworkSettings;

		// The new entry may carry another subnet ID, so the table is marked stale.
		classCNetworksBySubnetIDValid = false;

		return true;
	}

	/**
	 * Adds a new ClassCNetworkSettings
	 * 
	 * @param sClassCNetworkSettings
	 *            settings for the class c network
	 * @return true, if successful
	 */
	public boolean addClassCNetwork(ClassCNetworkSettings sClassCNetworkSettings) {
		if (sClassCNetworkSettings == null)
			return false;

		ClassCNetworkSettings[] newClassCNetworks = new ClassCNetworkSettings[classCNetworks.length + 1];

		System.arraycopy(classCNetworks, 0, newClassCNetworks, 0,
				classCNetworks.length);

		newClassCNetworks[classCNetworks.length] = sClassCNetworkSettings;

		classCNetworks = newClassCNetworks;

		classCNetworksBySubnetIDValid = false;

		return true;
	}

	/**
	 * Optimize local access paths by generating lookup table by subnet id
	 * 
	 * @return true on success
	 */
	public boolean optimizeAccessPaths() {
		if (classCNetworksBySubnetIDValid)
			return true;

		classCNetworksBySubnetID = generateAccessPathBySubnetID();

		if (classCNetworksBySubnetID == null)
			return false;

		classCNetworksBySubnetIDValid = true;

		return true;
	}

	/**
	 * Optimize local and all access paths by generating lookup tables
	 * 
	 * @return true if all access paths have been generated successfully
	 */
	public boolean optimizeAccessPathsRecursive() {
		boolean result = true;

		if (!classCNetworksBySubnetIDValid && !optimizeAccessPaths()) {
			System.out
					.println("ClassCNetworkSettings.optimizeAccessPathsRecursive: Local access paths not optimised!");
			result = false;
		}

		for (int i = 0; i < classCNetworks.length; i++)
			result = result && classCNetworks[i].optimizeAccessPathsRecursive();

		return result;
	}

	public void write(PrintStream out, String indent) {
		out.println(indent + "<" + SUBNET_ID + ">" + subnetID + "</"
				+ SUBNET_ID + ">");
		out.println(indent + "<" + DELAY + ">" + delay + "</" + DELAY + ">");
		// The caller writes the surrounding ClassBNetwork tags; children are indented two more
		// spaces.
		if (classCNetworks != null) {
			for (int i = 0; i < classCNetworks.length; i++) {
				out.println(indent + "<" + "ClassCNetwork" + ">");
				classCNetworks[i].write(out, indent + "  ");
				out.println(indent + "</" + "ClassCNetwork" + ">");
			}
		}
	}

}
