/*
 * Loads the settings file first, then acts on the first argument: "-gui" starts the main container
 * and control agent and shows a GUI bound to that agent, while "-c" starts a plain container.
 */
package melrafen.main;

import melrafen.core.JadeInstanceManager;
import melrafen.gui.SimulationControlGUI;
import melrafen.settings.SimulationSettingsManager;

public class StartUp {

	public static void main(String[] args) {

		// With no arguments the program does nothing.
		if (args.length > 0) {
			String configFileName;
			// The second argument names the settings file; without it simsettings.xml is used.
			if (args.length > 1)
				configFileName = args[1];
			else
				configFileName = "simsettings.xml";

			if (!SimulationSettingsManager.initialize(configFileName)) {
				System.out.println("Could not initialize from file "
						+ configFileName + "! Exiting!");
				System.exit(-1);
			}

			// Any other first argument only loads the settings.
			if (args[0].equals("-gui")) {
				// Start Main Container
				// Start SimulationControlAgent
				// Show the GUI
				JadeInstanceManager.startMainContainerAndSCA();

				SimulationControlGUI gui = new SimulationControlGUI(
						JadeInstanceManager.getSimulationControlAgentInstance());

				gui.setVisible(true);

				gui.start();
			} else if (args[0].equals("-c")) {
				JadeInstanceManager.startContainer();
			}
		}
	}

}
