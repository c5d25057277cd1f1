package de.elbevia.gui;

import de.elbevia.main.Application;

/**
 * This {@link Thread} implementation is responsible to run the Elbevia GUI main method in a thread apart from the main application.
 * It also is a central point to access the gui from other classes.
 *
 */
public class ElbeviaGuiThreadImpl extends Thread {

	private de.elbevia.main.Application appl;
	private ElbeviaGuiInterface gui;
	
	/**
	 * Constructor, which needs the current {@link Application} object to instantiate the GUI right.
	 * @param appl current {@link Application}
	 */
	public ElbeviaGuiThreadImpl(Application appl) {
		this.appl = appl;
	}

	@Override
	public void run() {
		// This thread becomes the SWT UI thread and stays in the event loop until the window is
		// closed.
		ElbeviaGui.showGUI(appl);
	}
	
	/**
	 * Get the current Elbevia GUI instance. This is used to interact with the GUI by other classes.
	 * @return current {@link ElbeviaGui} instance
	 */
	public ElbeviaGuiInterface getGui() {
		return ElbeviaGui.getInstance();
	}

}
