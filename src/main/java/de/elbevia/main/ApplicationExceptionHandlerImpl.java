/*
 * Handles uncaught exceptions by logging each uncaught throwable. When the throwable is a
 * P2PCannotConnectException, matched by class name, it first saves application state through
 * saveAndStopThings and then exits the process with status 1.
 */
package de.elbevia.main;

import org.apache.log4j.Logger;

public class ApplicationExceptionHandlerImpl implements
		Thread.UncaughtExceptionHandler {

	protected Application appl;
	protected Logger logger;

	public ApplicationExceptionHandlerImpl(Application appl) {
		this.appl = appl;
		logger = Logger.getLogger(this.getClass());
	}

	public void uncaughtException(Thread thread, Throwable e) {
		// Only that exact class name matches, so a subclass of it goes to the plain logging
		// branch.
		if (e.getClass().getName().equals(
				"de.elbevia.p2p.P2PCannotConnectException")) {
			logger
					.error(
							"Peer has problems with connecting to a the server, shutting application down",
							e);
			appl.saveAndStopThings();
			// neither the console's wait for RETURN nor the window ends on its own
			System.exit(1);
		} else {
			logger.error("uncaught exception in thread " + thread.getName(), e);
		}

	}
}
